/*
 * Declares the notification server's POST endpoints for Retrofit and builds their full URLs. Each
 * request takes its whole target address as an @Url argument rather than a path in the annotation.
 */
package com.privovio.notify_library.api

import com.privovio.notify_library.variable.body.AddGuestTokenBody
import com.privovio.notify_library.variable.body.AddMemberTokenBody
import com.privovio.notify_library.variable.body.AddNotificationCountBody
import com.privovio.notify_library.variable.body.ChangeIsNeedPushBody
import com.privovio.notify_library.variable.response.BaseResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

interface NotificationService {

    companion object {

        private val SERVICE_DOMAIN = "NotificationService/api/Notification/"

        fun combineNotificationUrl(serverUrl: String, action: String): String {
            return serverUrl + SERVICE_DOMAIN + action
        }
    }

    @POST
    fun addGuestToken(@Url url:String, @Body body: AddGuestTokenBody): Call<BaseResponse>

    @POST
    fun addMemberToken(@Url url:String,@Body body: AddMemberTokenBody): Call<BaseResponse>

    @POST
    fun changeIsNeedPush(@Url url:String,@Body body: ChangeIsNeedPushBody): Call<BaseResponse>

    @POST
    fun addArriveCount(@Url url:String,@Body body: AddNotificationCountBody): Call<BaseResponse>

    @POST
    fun addClickCount(@Url url:String,@Body body: AddNotificationCountBody): Call<BaseResponse>
}
