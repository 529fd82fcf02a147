/*
 * Starts the activities base info request, which takes no parameter, and relies on the base
 * callback for parsing and delivery.
 */
package com.privovio.kotlinbackendlib.OkHttpService.CMPortalService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.ImageModule.PermissionException
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import java.io.IOException

class GetActivitiesBaseInfoService : GetServiceBase<Unit, GetActivitiesBaseInfoResponse>() {
    @Throws(PermissionException::class, IOException::class)
    override fun startGetServiceAsync(param: Unit) {
        super.startGetServiceAsync(param)

        mClass = GetActivitiesBaseInfoResponse::class.java

        // The Unit param is passed to super only; this endpoint is called with no arguments.
        mCall = BackendService.cMPortalService.getActivitiesBaseInfo()
        mCall.enqueue(mCallback)
    }
}
