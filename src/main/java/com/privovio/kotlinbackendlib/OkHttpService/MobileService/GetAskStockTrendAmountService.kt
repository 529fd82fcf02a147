/*
 * Sends a stock identifier string as is to the backend and reads back a single integer amount from
 * the reply.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.google.gson.annotations.SerializedName

class GetAskStockTrendAmountService : GetServiceBase<String, GetAskStockTrendAmountService.StockTrendAmountResponse>() {


    override fun startGetServiceAsync(param: String) {
        super.startGetServiceAsync(param)

        mClass = StockTrendAmountResponse::class.java
        mCall =  BackendService.mobileService.getAskStockTendnecyAmount(param)
        mCall.enqueue(mCallback)
    }

    class StockTrendAmountResponse {
        @SerializedName("Amount")
        var amount : Int = 0
    }
}
