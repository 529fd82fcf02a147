/*
 * Starts an asynchronous request that takes no input and expects a GetIfFirstLoginResponse. After
 * the base setup, the expected class is recorded and the getIfFirstLogin call is enqueued with
 * mCallback.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.GetIfFirstLoginResponse

class GetIfFirstLoginService : GetServiceBase<Unit, GetIfFirstLoginResponse>() {
    override fun startGetServiceAsync(param: Unit) {
        super.startGetServiceAsync(param)
        mClass = GetIfFirstLoginResponse::class.java
        mCall = BackendService.mobileService.getIfFirstLogin()
        mCall.enqueue(mCallback)
    }

}
