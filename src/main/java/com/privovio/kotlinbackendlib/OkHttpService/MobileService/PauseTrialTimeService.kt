/*
 * Requests a pause of the trial time through mobileService.pauseTrialTime. The reply is parsed
 * into PauseTrialTimeResponse, and the request takes no parameters.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.PauseTrialTimeResponse

/**
 * 暫停試用時間
 *
 */
class PauseTrialTimeService : GetServiceBase<Unit, PauseTrialTimeResponse>() {
    /**
     * mClass is set before enqueue so the reply is parsed as PauseTrialTimeResponse.
     */
    override fun startGetServiceAsync(param: Unit) {
        super.startGetServiceAsync(param)
        mClass = PauseTrialTimeResponse::class.java
        mCall = BackendService.mobileService.pauseTrialTime()
        mCall.enqueue(mCallback)
    }
}
