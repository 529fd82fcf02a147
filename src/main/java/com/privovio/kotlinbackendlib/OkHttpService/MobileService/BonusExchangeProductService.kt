/*
 * Sends an integer parameter to bonusExchangeProduct and decodes a plain BaseResponse through the
 * shared callback.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.BaseResponse

class BonusExchangeProductService : GetServiceBase<Int, BaseResponse>(){
    /**
     * The Int is passed through unchanged.
     */
    override fun startGetServiceAsync(param: Int) {
        super.startGetServiceAsync(param)
        mClass = BaseResponse::class.java
        mCall = BackendService.mobileService.bonusExchangeProduct(param)
        mCall.enqueue(mCallback)
    }
}
