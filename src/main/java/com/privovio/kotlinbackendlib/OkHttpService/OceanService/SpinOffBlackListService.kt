/*
 * Starts the spin-off blacklist request asynchronously on the shared base class. The base setup
 * runs first. Then this class records the response type, builds the call from the ocean service
 * using the param, and enqueues it with the base callback.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.ImageModule.PermissionException
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import java.io.IOException

class SpinOffBlackListService : GetServiceBase<SpinOffBlackListParam, SpinOffBlackListResponse>() {

    @Throws(PermissionException::class, IOException::class)
    override fun startGetServiceAsync(param: SpinOffBlackListParam) {
        super.startGetServiceAsync(param)
        mClass = SpinOffBlackListResponse::class.java
        mCall = BackendService.oceanService.spinOffBlackList(param)
        // Enqueued last, once mClass and mCall are both assigned.
        mCall.enqueue(mCallback)
    }
}
