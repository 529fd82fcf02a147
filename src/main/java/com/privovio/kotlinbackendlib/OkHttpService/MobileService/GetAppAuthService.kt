/*
 * Requests the app's auth status for one AppId. The whole param object is handed to the backend
 * call, and the reply is parsed as a MemberAuthResponse.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.MemberAuthResponse
import com.privovio.kotlinbackendlib.Variable.AppId

class GetAppAuthService : GetServiceBase<GetAppAuthService.GetAppAuthParam, MemberAuthResponse>() {
    override fun startGetServiceAsync(param: GetAppAuthParam) {
        super.startGetServiceAsync(param)

        mClass = MemberAuthResponse::class.java
        mCall = BackendService.mobileService.getAppAuth(param)
        mCall.enqueue(mCallback)
    }

    data class GetAppAuthParam (
        val QueryAppId : AppId
    )
}
