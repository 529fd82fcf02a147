/*
 * Starts an asynchronous request for a forum notification count, given a lastSn and an array of
 * NotificationType values. The response type is nested in this class. It is recorded as the
 * expected class before the call from getForumNewNotificationCount is enqueued.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.Enum.NotificationType
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.google.gson.annotations.SerializedName

class GetForumNewNotificationCountService : GetServiceBase<GetForumNewNotificationCountService.GetForumNewNotificationParam, GetForumNewNotificationCountService.GetForumNewNotificationCountResponse>() {
    class GetForumNewNotificationParam(val lastSn: Long, val notificationTypes: Array<NotificationType>)
    class GetForumNewNotificationCountResponse{
        /**
         * Gson maps the JSON key "UnreadCount" to this field. The field keeps its starting value 0
         * when the key is absent.
         */
        @SerializedName("UnreadCount")
        var unreadCount = 0
    }

    override fun startGetServiceAsync(param: GetForumNewNotificationParam) {
        super.startGetServiceAsync(param)
        mClass = GetForumNewNotificationCountResponse::class.java
        mCall = BackendService.mobileService.getForumNewNotificationCount(param)
        mCall.enqueue(mCallback)
    }
}
