/*
 * Queues mobileService.startTrialTimeCount, which takes no input, and reads the reply as
 * TrailRemainingResponse rather than BaseResponse.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.TrailRemainingResponse

class StartTrialTimingService : GetServiceBase<Unit, TrailRemainingResponse>() {

    override fun startGetServiceAsync(param: Unit) {
        super.startGetServiceAsync(param)
        // This class must match the second type argument of GetServiceBase,
        // TrailRemainingResponse.
        mClass = TrailRemainingResponse::class.java
        mCall = BackendService.mobileService.startTrialTimeCount()
        mCall.enqueue(mCallback)
    }
}
