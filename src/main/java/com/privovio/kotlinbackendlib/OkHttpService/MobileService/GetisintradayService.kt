/*
 * Asks the backend whether the market is in its intraday session and parses the JSON reply into
 * GetisintradayResponse. The service takes no input, so its param is Unit.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.google.gson.annotations.SerializedName

/**
 * 檢查現在是否為當日盤中
 *
 */
class GetisintradayService : GetServiceBase<Unit, GetisintradayService.GetisintradayResponse>() {
    override fun startGetServiceAsync(param: Unit) {
        super.startGetServiceAsync(param)
        mClass = GetisintradayResponse::class.java
        mCall = BackendService.mobileService.getisintraday()
        mCall.enqueue(mCallback)
    }

    /**
     * For API返回的json 轉型
     */
    class GetisintradayResponse {
        /**
         * Reads the IsIntraday key. If the key is missing, the field keeps its default of false,
         * because Gson builds the object with its no-argument constructor.
         */
        @SerializedName("IsIntraday")
        var isIntraday = false
    }
}
