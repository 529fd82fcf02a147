/*
 * Enqueues a Facebook login call on the shared mobile service, built from an access token, a push
 * token and a push flag, and reads the reply as FbLoginResponse.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.FbLoginResponse

class FbLoginService: GetServiceBase<FbLoginService.FbLoginParam,FbLoginResponse>() {
    class FbLoginParam{
        var accessToken = ""
        var pushToken = ""
        /**
         * Defaults to true, so the push flag is on unless the caller clears it.
         */
        var isNeedPush = true
    }

    override fun startGetServiceAsync(param : FbLoginParam) {
        super.startGetServiceAsync(param)
        mClass = FbLoginResponse::class.java
        mCall = BackendService.mobileService.fbLogin(param)
        mCall.enqueue(mCallback)
    }

}
