/*
 * Starts the request for the member's last forecast and lets the GetServiceBase callback parse the
 * reply and post it to the main thread.
 */
package com.privovio.kotlinbackendlib.OkHttpService.CMPortalService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.ImageModule.PermissionException
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import java.io.IOException

class AskMemberLastForecastInfoService: GetServiceBase<AskMemberLastForecastInfoParam, AskMemberLastForecastInfoResponse>() {
    @Throws(PermissionException::class, IOException::class)
    override fun startGetServiceAsync(param: AskMemberLastForecastInfoParam) {
        super.startGetServiceAsync(param)

        mClass = AskMemberLastForecastInfoResponse::class.java

        // The call comes from the shared backend service and is queued at once, so the listener
        // must already be registered.
        mCall = BackendService.cMPortalService.askMemberLastForecastInfo(param)
        mCall.enqueue(mCallback)

    }
}
