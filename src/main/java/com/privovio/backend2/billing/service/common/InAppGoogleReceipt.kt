package com.privovio.backend2.billing.service.common

import com.google.gson.annotations.SerializedName

/**
 * Google 道具型商品收據
 */
data class InAppGoogleReceipt(
    /**
     * 商品識別碼
     */
    @SerializedName(value = "ProductId")
    val productId: String,

    /**
     * 購買 token (purchaseToken)
     */
    @SerializedName(value = "Receipt")
    val receipt: String
)
