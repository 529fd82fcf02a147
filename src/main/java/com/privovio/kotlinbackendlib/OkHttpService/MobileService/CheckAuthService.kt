/*
 * Builds a check-auth request from a guid and auth token, enqueues it on the shared mobile
 * service, and reads the reply as CheckAuthResponse.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.CheckAuthResponse

class CheckAuthService: GetServiceBase<CheckAuthService.CheckAuthParam,CheckAuthResponse>() {
    class CheckAuthParam{
        var guid = ""
        var authToken = ""
    }
    override fun startGetServiceAsync(param : CheckAuthParam){
        super.startGetServiceAsync(param)
        mClass = CheckAuthResponse::class.java
        mCall = BackendService.mobileService.checkAuth(param)
        // Enqueue comes last, so the call starts only after mClass and mCall are assigned.
        mCall.enqueue(mCallback)
    }

}
