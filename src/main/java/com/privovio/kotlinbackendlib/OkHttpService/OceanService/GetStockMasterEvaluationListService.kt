/*
 * Queues the multi-stock master evaluation request in the same order as the other services: base
 * start step, response type, call built from the param, then enqueue onto mCallback.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.ImageModule.PermissionException
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import java.io.IOException

/**
 * 取得多支股票的高手評價
 */
class GetStockMasterEvaluationListService : GetServiceBase<GetStockMasterEvaluationListParam, GetStockMasterEvaluationListResponse>() {

    @Throws(PermissionException::class, IOException::class)
    override fun startGetServiceAsync(param: GetStockMasterEvaluationListParam) {
        super.startGetServiceAsync(param)
        // mClass is set before the enqueue below, so it is already in place when the call starts.
        this.mClass = GetStockMasterEvaluationListResponse::class.java
        this.mCall = BackendService.oceanService.getStockMasterEvaluationList(param)
        this.mCall!!.enqueue(this.mCallback)
    }
}
