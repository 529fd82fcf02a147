/*
 * Sends a push-notification token to mobileService.savePushNotificationToken in two ways:
 * saveToken blocks on the caller's thread and returns whether the parsed BaseResponse reports
 * success, while startGetServiceAsync queues the same request and leaves the reply to mCallback.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.BaseResponse
import com.google.gson.Gson
import java.io.IOException

class SavePushNotificationService : GetServiceBase<SavePushNotificationService.SavePushNotificationParam, BaseResponse>() {
    class SavePushNotificationParam(var token: String = "")

    companion object {
        /**
         * Blocks the calling thread until the reply arrives, and transport failures surface as
         * IOException.
         */
        @Throws(IOException::class)
        fun saveToken(token: String): Boolean {
            var isSuccess = false
            val mobileService = BackendService.mobileService

            // If the service returns a null call, nothing is sent and the method returns false.
            val call = mobileService.savePushNotificationToken(SavePushNotificationParam(token))
            call?.let {
                val response = it.execute()
                // string() reads the whole body into memory and closes it, so the body can be read
                // only once.
                val responseBody = response.body?.string()
                // A missing or empty body leaves responseBody null, and Gson then yields null
                // here, which is reported as false.
                val baseResponse = Gson().fromJson(responseBody, BaseResponse::class.java)
                isSuccess = baseResponse?.isSuccess ?: false
            }

            return isSuccess
        }
    }

    override fun startGetServiceAsync(param: SavePushNotificationParam) {
        super.startGetServiceAsync(param)
        mClass = BaseResponse::class.java
        val call = BackendService.mobileService.savePushNotificationToken(param)
        // Unlike saveToken, a null call here throws NullPointerException instead of being skipped.
        mCall = call!!
        mCall.enqueue(mCallback)
    }
}
