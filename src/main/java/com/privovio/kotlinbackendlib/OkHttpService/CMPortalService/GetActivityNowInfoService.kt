/*
 * Requests the current activity info for a GetActivityNowInfoParam and lets the base class
 * callback decode the reply as a GetActivityNowInfoResponse.
 */
package com.privovio.kotlinbackendlib.OkHttpService.CMPortalService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase

class GetActivityNowInfoService:GetServiceBase<GetActivityNowInfoParam ,GetActivityNowInfoResponse>() {

    override fun startGetServiceAsync(param: GetActivityNowInfoParam) {
        super.startGetServiceAsync(param)
        // Assigned before enqueue, so it is set before any reply can reach mCallback.
        mClass = GetActivityNowInfoResponse::class.java
        mCall =BackendService.cMPortalService.getActivityNowInfo(param)
        mCall.enqueue(mCallback)
    }



}
