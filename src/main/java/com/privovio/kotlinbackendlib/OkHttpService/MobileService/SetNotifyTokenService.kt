/*
 * Queues mobileService.setNotifyToken with a single-token SetNotifyTokenParam, reading the reply
 * as BaseResponse through mCallback.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.BaseResponse

class SetNotifyTokenService : GetServiceBase<SetNotifyTokenService.SetNotifyTokenParam, BaseResponse>() {
    data class SetNotifyTokenParam(
        val token: String
    )

    override fun startGetServiceAsync(param: SetNotifyTokenParam) {
        super.startGetServiceAsync(param)
        mClass = BaseResponse::class.java
        /**
         * The data class is passed whole rather than as a bare string, so the service method
         * receives an object with one token field.
         */
        mCall = BackendService.mobileService.setNotifyToken(param)
        mCall.enqueue(mCallback)
    }
}
