package com.privovio.backend2.billing.service.api.verifygoogleinappreceipt

import com.privovio.backend2.billing.service.common.InAppGoogleReceipt
import com.google.gson.annotations.SerializedName

/**
 * 驗證google購買收據
 */
data class VerifyGoogleInAppReceiptRequestBody(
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
     * 收據內容物件
     */
    @SerializedName(value = "Receipt")
    val receipt: InAppGoogleReceipt
)
