/*
 * Requests product details for one product type and delivers the parsed GetProductInfoResponse
 * through the base-class callback; only the type number is passed to the call.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Variable.ProductInfo
import com.google.gson.annotations.SerializedName

class GetProductInfoService : GetServiceBase<GetProductInfoService.GetProductInfoParam, GetProductInfoService.GetProductInfoResponse>() {

    override fun startGetServiceAsync(param: GetProductInfoParam) {
        super.startGetServiceAsync(param)

        // Set before the call is enqueued, so the target class is already in place by the time
        // mCallback can fire.
        mClass = GetProductInfoResponse::class.java
        mCall = BackendService.mobileService.getProductInfo(param.productType)
        mCall.enqueue(mCallback)
    }

    class GetProductInfoParam(val productType: Int)

    class GetProductInfoResponse {
        /**
         * Stays null when the JSON has no ProductInfos key, so readers must check it.
         */
        @SerializedName("ProductInfos")
        var productInfos: ArrayList<ProductInfo>? = null
    }
}
