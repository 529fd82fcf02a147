/*
 * Starts an asynchronous request for forum notifications, given a lastSn, a fetchCount and an
 * array of NotificationType filters. It defines its own response type, which holds a list of
 * ForumNotification. The parameter object goes whole to getForumNotification after the base setup.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.Enum.NotificationType
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Variable.ForumNotification
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

class GetForumNotificationService : GetServiceBase<GetForumNotificationService.GetForumNotificationParam, GetForumNotificationService.GetForumNotificationResponse>() {
    class GetForumNotificationParam(val lastSn: Long, val fetchCount: Int, val filterNotification: Array<NotificationType>)

    class GetForumNotificationResponse {
        /**
         * Stays null when the response has no "Notifications" key, so code reading it must check
         * for null.
         */
        @SerializedName("Notifications")
        var notifications: ArrayList<ForumNotification>? = null
    }

    override fun startGetServiceAsync(param: GetForumNotificationParam) {
        super.startGetServiceAsync(param)
        mClass = GetForumNotificationResponse::class.java
        mCall = BackendService.mobileService.getForumNotification(param)
        mCall.enqueue(mCallback)
    }
}
