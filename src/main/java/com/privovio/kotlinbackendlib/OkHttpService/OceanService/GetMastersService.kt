/*
 * Fetches masters asynchronously: after the base setup, GetMastersResponse is recorded as mClass,
 * the call is built from the param, and it is enqueued on mCallback.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.ImageModule.PermissionException
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase

import java.io.IOException

class GetMastersService: GetServiceBase<GetMastersParam, GetMastersResponse>() {
    @Throws(PermissionException::class, IOException::class)
    override fun startGetServiceAsync(param : GetMastersParam) {
        // This runs first, so an exception thrown here stops the method before any call exists.
        super.startGetServiceAsync(param)
        mClass = GetMastersResponse::class.java
        mCall = BackendService.oceanService.getMasters(param)
        mCall?.enqueue(mCallback)
    }
}
