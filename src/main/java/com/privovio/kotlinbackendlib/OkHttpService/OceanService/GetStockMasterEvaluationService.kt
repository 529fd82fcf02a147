/*
 * Queues the single-stock master evaluation request from the param's stock code; nothing is
 * returned here, because the response is delivered through mCallback.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.ImageModule.PermissionException
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import java.io.IOException

/**
 * 取得單支股票的高手評價
 */
class GetStockMasterEvaluationService : GetServiceBase<GetStockMasterEvaluationParam, GetStockMasterEvaluationResponse>() {

    @Throws(PermissionException::class, IOException::class)
    override fun startGetServiceAsync(param: GetStockMasterEvaluationParam) {
        super.startGetServiceAsync(param)
        this.mClass = GetStockMasterEvaluationResponse::class.java
        this.mCall = BackendService.oceanService.getStockMasterEvaluation(param)
        this.mCall!!.enqueue(this.mCallback)
    }
}
