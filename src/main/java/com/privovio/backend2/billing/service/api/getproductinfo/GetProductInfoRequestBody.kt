package com.privovio.backend2.billing.service.api.getproductinfo

import com.google.gson.annotations.SerializedName

/**
 * 取得公司在平台上可購買的商品
 */
data class GetProductInfoRequestBody(
    /**
     * 應用程式識別碼
     */
    @SerializedName(value = "AppId")
    val appId: Int,

    /**
     * 註冊帳號 Guid
     */
    @SerializedName(value = "Guid")
    val guid: String,

    /**
     * 會員 Token
     */
    @SerializedName(value = "AuthToken")
    val authToken: String,

    /**
     * 平台（公司代碼）
     */
    @SerializedName(value = "Platform")
    val platform: Int
)
