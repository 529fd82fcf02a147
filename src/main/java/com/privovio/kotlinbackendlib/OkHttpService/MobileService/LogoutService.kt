/*
 * Logs the user out through mobileService.logout. It takes no input and reads the reply as a plain
 * BaseResponse.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.BaseResponse

/**
 * 登出
 *
 */
class LogoutService : GetServiceBase<Unit, BaseResponse>() {
    /**
     * Calls the base class, sets the response type, then enqueues the call.
     */
    override fun startGetServiceAsync(param: Unit) {
        super.startGetServiceAsync(param)
        mClass = BaseResponse::class.java
        mCall = BackendService.mobileService.logout()
        mCall.enqueue(mCallback)
    }
}
