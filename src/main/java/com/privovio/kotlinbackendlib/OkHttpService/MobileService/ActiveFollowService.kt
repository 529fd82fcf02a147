/*
 * Sends a follow-activation request with no arguments and decodes the reply as
 * ActiveFollowResponse, which adds the server's message text to BaseResponse.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.BaseResponse
import com.google.gson.annotations.SerializedName

class ActiveFollowService : GetServiceBase<Unit, ActiveFollowService.ActiveFollowResponse>() {
    class ActiveFollowResponse : BaseResponse() {
        /**
         * Gson reads this field from the capitalised JSON key "Message".
         */
        @SerializedName("Message")
        var message: String = ""
    }

    /**
     * Unit carries no data, so activeFollow() is called with no arguments.
     */
    override fun startGetServiceAsync(param: Unit) {
        super.startGetServiceAsync(param)
        mClass = ActiveFollowResponse::class.java
        mCall = BackendService.mobileService.activeFollow()
        mCall.enqueue(mCallback)
    }
}
