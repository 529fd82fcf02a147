/*
 * Requests an access token, taking no input (Unit), from the shared mobile service. The reply is
 * read into the nested GetAccessTokenResponse.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.google.gson.annotations.SerializedName

class GetAccessTokenService: GetServiceBase<Unit,GetAccessTokenService.GetAccessTokenResponse>() {
    class GetAccessTokenResponse{
        /**
         * Stays null when the reply has no AccessToken key.
         */
        @SerializedName("AccessToken")
        var accessToken: String? = null
    }
    override fun startGetServiceAsync(param : Unit){
        super.startGetServiceAsync(param)
        mClass = GetAccessTokenResponse::class.java
        mCall = BackendService.mobileService.getAccessToken()
        mCall.enqueue(mCallback)
    }
}
