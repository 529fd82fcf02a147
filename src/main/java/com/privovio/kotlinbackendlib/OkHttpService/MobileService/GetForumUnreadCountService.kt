/*
 * Starts an asynchronous request for the forum's unread count, limited to an array of
 * NotificationType values. The result is read into a nested response class. That class is recorded
 * as the expected class before the getForumUnreadCount call is enqueued.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.Enum.NotificationType
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.google.gson.annotations.SerializedName

class GetForumUnreadCountService : GetServiceBase<GetForumUnreadCountService.GetForumUnreadCountParam, GetForumUnreadCountService.GetForumUnreadCountResponse>() {
    class GetForumUnreadCountParam( val notificationTypes: Array<NotificationType>)
    class GetForumUnreadCountResponse{
        /**
         * Filled from the JSON key "UnreadCount", and stays 0 when that key is missing.
         */
        @SerializedName("UnreadCount")
        var unreadCount = 0
    }

    override fun startGetServiceAsync(param: GetForumUnreadCountParam) {
        super.startGetServiceAsync(param)
        mClass = GetForumUnreadCountResponse::class.java
        mCall = BackendService.mobileService.getForumUnreadCount(param)
        mCall.enqueue(mCallback)
    }
}
