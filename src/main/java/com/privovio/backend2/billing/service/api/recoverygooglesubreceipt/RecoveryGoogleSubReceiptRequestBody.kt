package com.privovio.backend2.billing.service.api.recoverygooglesubreceipt

import com.privovio.backend2.billing.service.common.SubGoogleReceipt
import com.google.gson.annotations.SerializedName

/**
 * 恢復google訂閱收據
 */
data class RecoveryGoogleSubReceiptRequestBody(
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
     * 收據內容列表物件
     */
    @SerializedName(value = "Receipts")
    val receipts: List<SubGoogleReceipt>
)
