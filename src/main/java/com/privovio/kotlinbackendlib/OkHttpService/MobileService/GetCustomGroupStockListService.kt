/*
 * Starts an asynchronous request for a custom group's stock list and expects a
 * GetCustomGroupStockListResponse. The Int parameter is passed unchanged as the only argument to
 * getCustomGroupStockList, after the base setup.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.GetCustomGroupStockListResponse

class GetCustomGroupStockListService : GetServiceBase<Int, GetCustomGroupStockListResponse>() {
    override fun startGetServiceAsync(param: Int) {
        super.startGetServiceAsync(param)
        mClass = GetCustomGroupStockListResponse::class.java
        mCall = BackendService.mobileService.getCustomGroupStockList(param)
        mCall.enqueue(mCallback)
    }
}
