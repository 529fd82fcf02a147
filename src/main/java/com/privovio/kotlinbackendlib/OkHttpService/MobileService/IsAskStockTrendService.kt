/*
 * Asks whether the user has already asked about a stock's trend. The reply is parsed into
 * IsAskStockTrendResponse, and the request needs a single String parameter.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.google.gson.annotations.SerializedName

/**
 * 查詢使用者是否已問過該股票是否為強勢
 *
 */
class IsAskStockTrendService : GetServiceBase<String, IsAskStockTrendService.IsAskStockTrendResponse>() {
    /**
     * The string is forwarded unchanged to mobileService.isAskStockTendnecy, with no empty or null
     * check here.
     */
    override fun startGetServiceAsync(param: String) {
        super.startGetServiceAsync(param)
        mClass = IsAskStockTrendResponse::class.java
        mCall = BackendService.mobileService.isAskStockTendnecy(param)
        mCall.enqueue(mCallback)
    }

    /**
     * For API返回的json 轉型
     */
    class IsAskStockTrendResponse {
        /**
         * Maps the IsAsked key, and defaults to false when the key is absent.
         */
        @SerializedName("IsAsked")
        var isAsked = false
    }
}
