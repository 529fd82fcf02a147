package com.privovio.backend2.billing.service.api.verifygooglesubreceipt

import com.privovio.backend2.billing.service.common.SubGoogleReceipt
import com.google.gson.annotations.SerializedName

/**
 * 驗證google訂閱收據
 */
data class VerifyGoogleSubReceiptRequestBody(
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
    val receipt: SubGoogleReceipt
)
