/*
 * Sends the raw string parameter to addAskStockTendnecyLog and decodes only a BaseResponse.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.BaseResponse

class AddAskStockTrendService : GetServiceBase<String, BaseResponse>() {
    /**
     * Follows the shared order: base start, then reply type, then call, then enqueue.
     */
    override fun startGetServiceAsync(param: String) {
        super.startGetServiceAsync(param)
        mClass = BaseResponse::class.java
        mCall = BackendService.mobileService.addAskStockTendnecyLog(param)
        mCall.enqueue(mCallback)
    }
}
