/*
 * Starts the has-evaluated check on the ocean service after the base start. It records the
 * response class and builds the call from the param. It then queues the call with the inherited
 * callback.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.ImageModule.PermissionException
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import java.io.IOException

class CheckHasEvaluatedService: GetServiceBase<CheckHasEvaluatedParam, CheckHasEvaluatedResponse>() {

    @Throws(PermissionException::class, IOException::class)
    override fun startGetServiceAsync(param: CheckHasEvaluatedParam) {
        super.startGetServiceAsync(param)

        mClass = CheckHasEvaluatedResponse::class.java
        mCall = BackendService.oceanService.checkHasEvaluated(param)
        mCall!!.enqueue(mCallback)
    }
}
