/*
 * Starts the forecast status request with the given CommKey parameter, then leaves parsing and
 * delivery of the reply to the shared callback in GetServiceBase.
 */
package com.privovio.kotlinbackendlib.OkHttpService.CMPortalService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.ImageModule.PermissionException
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import java.io.IOException

class AskMemberForecastStatusService: GetServiceBase<AskMemberForecastStatusParam, AskMemberForecastStatusResponse>() {
    @Throws(PermissionException::class, IOException::class)
    override fun startGetServiceAsync(param: AskMemberForecastStatusParam) {
        super.startGetServiceAsync(param)

        // mClass must be set before enqueueing, because the base callback parses the response body
        // into this class.
        mClass = AskMemberForecastStatusResponse::class.java

        mCall = BackendService.cMPortalService.askMemberForecastStatus(param)
        mCall.enqueue(mCallback)
    }
}
