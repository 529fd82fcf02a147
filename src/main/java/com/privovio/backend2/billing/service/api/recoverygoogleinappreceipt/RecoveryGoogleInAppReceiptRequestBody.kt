package com.privovio.backend2.billing.service.api.recoverygoogleinappreceipt

import com.privovio.backend2.billing.service.common.InAppGoogleReceipt
import com.google.gson.annotations.SerializedName

/**
 * 恢復google購買收據
 */
data class RecoveryGoogleInAppReceiptRequestBody(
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
     * 收據內容物件集合
     */
    @SerializedName(value = "Receipts")
    val receipts: List<InAppGoogleReceipt>
)
