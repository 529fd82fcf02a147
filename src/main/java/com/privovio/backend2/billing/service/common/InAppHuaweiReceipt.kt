package com.privovio.backend2.billing.service.common

import com.google.gson.annotations.SerializedName

/**
 * Huawei 道具型商品收據
 */
data class InAppHuaweiReceipt(
    /**
     * 商品識別碼
     */
    @SerializedName(value = "ProductId")
    val productId: String,

    /**
     * 購買收據內容
     */
    @SerializedName(value = "Receipt")
    val receipt: String
)
