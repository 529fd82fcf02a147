/*
 * Starts an asynchronous request that takes no input and expects a GetCustomGroupAndListResponse.
 * The base setup runs first, then the expected class is recorded, and the call built from
 * mobileService is enqueued with mCallback.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.GetCustomGroupAndListResponse

class GetCustomGroupAndListService : GetServiceBase<Unit,GetCustomGroupAndListResponse >() {
    override fun startGetServiceAsync(param: Unit) {
        super.startGetServiceAsync(param)
        mClass = GetCustomGroupAndListResponse::class.java
        mCall = BackendService.mobileService.getCustomGroupAndList()
        mCall.enqueue(mCallback)
    }
}
