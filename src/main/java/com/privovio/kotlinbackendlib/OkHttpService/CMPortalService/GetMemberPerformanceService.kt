/*
 * Requests member performance for a GetMemberPerformanceParam and lets the base class callback
 * decode the reply as a GetMemberPerformanceResponse.
 */
package com.privovio.kotlinbackendlib.OkHttpService.CMPortalService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase

class GetMemberPerformanceService : GetServiceBase<GetMemberPerformanceParam, GetMemberPerformanceResponse>() {
    override fun startGetServiceAsync(param: GetMemberPerformanceParam) {
        super.startGetServiceAsync(param)
        mClass = GetMemberPerformanceResponse::class.java
        // The whole param object goes to the backend call; its getPostParam map is not used here.
        mCall = BackendService.cMPortalService.getMemberPerformance(param)
        mCall.enqueue(mCallback)
    }
}
