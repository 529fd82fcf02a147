/*
 * Asks the backend whether an in-app purchase item is ready. The reply is parsed into
 * IsReadyPurchaseProductResponse, and the request takes no input.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.BaseResponse
import com.google.gson.annotations.SerializedName

/**
 * 購買內購物品 註記派發成功
 *
 */
class IsReadyPurchaseProductService : GetServiceBase<Unit, IsReadyPurchaseProductService.IsReadyPurchaseProductResponse>() {
    override fun startGetServiceAsync(param: Unit) {
        super.startGetServiceAsync(param)
        mClass = IsReadyPurchaseProductResponse::class.java
        mCall = BackendService.mobileService.isReadyPurchaseProduct()
        mCall.enqueue(mCallback)
    }

    /**
     * For API返回的json 轉型
     */
    class IsReadyPurchaseProductResponse : BaseResponse() {
        /**
         * The response extends BaseResponse, so it carries the common fields plus this flag. The
         * flag defaults to false when the IsReadyPurchase key is missing.
         */
        @SerializedName("IsReadyPurchase")
        var isReadyPurchase = false
    }
}
