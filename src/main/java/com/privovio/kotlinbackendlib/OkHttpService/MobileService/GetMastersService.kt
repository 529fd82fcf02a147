/*
 * Fetches masters from the mobile service. mClass is set to GetMastersResponse so the shared
 * mCallback knows what to decode, and the call is enqueued only after mCall is assigned.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.GetMastersResponse

class GetMastersService : GetServiceBase<GetMastersService.GetMastersParams, GetMastersResponse>() {
    override fun startGetServiceAsync(param: GetMastersParams) {
        super.startGetServiceAsync(param)
        mClass = GetMastersResponse::class.java
        mCall = BackendService.mobileService.getMasters(param)
        mCall.enqueue(mCallback)
    }
    /**
     * As a data class, two params with the same fetchCount compare equal.
     */
    data class GetMastersParams(val fetchCount: Int)
}
