/*
 * Fetches the full list of bonus exchange products from the mobile backend with no request
 * parameters. The service sets the response type and the backend call, then starts the call
 * asynchronously. The JSON reply is read into GetAllExchangeProductInfoResponse, whose list holds
 * one BonusExchangeProductInfo per product.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.google.gson.annotations.SerializedName
import java.util.ArrayList
import kotlin.Unit

class GetAllExchangeProductInfoService :
    GetServiceBase<Unit, GetAllExchangeProductInfoService.GetAllExchangeProductInfoResponse>() {
    override fun startGetServiceAsync(param: Unit) {
        super.startGetServiceAsync(param)
        // mClass and mCall are both set before enqueue, so the request starts only after the
        // response type and call are in place.
        mClass = GetAllExchangeProductInfoResponse::class.java
        mCall = BackendService.mobileService.getAllExchangeProductInfo()
        mCall.enqueue(mCallback)
    }

    class GetAllExchangeProductInfoResponse {
        @SerializedName("BonusExchangeProductInfos")
        var data: ArrayList<BonusExchangeProductInfo>? = null
    }

    class BonusExchangeProductInfo {
        @SerializedName("Bonus")
        var bonus: Int = 0
        @SerializedName("ExchangeId")
        var exchangeId: Int = 0
        @SerializedName("MarketPrice")
        var marketPrice: Int = 0
        @SerializedName("Name")
        var name: String = ""
        @SerializedName("Introduction")
        var introduction: String = ""
        @SerializedName("ImageLink")
        var imageLink: String = ""
        @SerializedName("ProductLink")
        var productLink: String = ""
    }
}
