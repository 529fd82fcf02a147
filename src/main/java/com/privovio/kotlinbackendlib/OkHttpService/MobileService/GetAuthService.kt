/*
 * Queries the current member's auth status with no parameters and parses the reply as a
 * MemberAuthResponse.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.MemberAuthResponse
import kotlin.Unit

class GetAuthService : GetServiceBase<Unit, MemberAuthResponse>() {
    override fun startGetServiceAsync(param: Unit) {
        super.startGetServiceAsync(param)

        mClass = MemberAuthResponse::class.java
        mCall = BackendService.mobileService.getMemberAuthStatus()
        mCall.enqueue(mCallback)
    }
}
