/*
 * Starts an asynchronous evaluation list fetch by building a call from the ocean service with the
 * param and enqueuing it on the shared mCallback.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.ImageModule.PermissionException
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase

import java.io.IOException

class GetEvaluationListService: GetServiceBase<GetEvaluationListParam, GetEvaluationListResponse>() {

    @Throws(PermissionException::class, IOException::class)
    override fun startGetServiceAsync(param : GetEvaluationListParam) {
        // The base step runs first, so if it throws PermissionException or IOException, no call is
        // built or enqueued.
        super.startGetServiceAsync(param)
        mClass = GetEvaluationListResponse::class.java
        mCall = BackendService.oceanService.getEvaluationList(param)
        mCall?.enqueue(mCallback)
    }
}
