/*
 * Starts an asynchronous request that takes no input and expects a GetCustomGroupResponse. After
 * the base setup, the expected class is recorded and the getCustomGroup call is enqueued with
 * mCallback.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.GetCustomGroupResponse

class GetCustomGroupService : GetServiceBase<Unit, GetCustomGroupResponse>() {
    override fun startGetServiceAsync(param: Unit) {
        super.startGetServiceAsync(param)
        mClass = GetCustomGroupResponse::class.java
        mCall = BackendService.mobileService.getCustomGroup()
        mCall.enqueue(mCallback)
    }
}
