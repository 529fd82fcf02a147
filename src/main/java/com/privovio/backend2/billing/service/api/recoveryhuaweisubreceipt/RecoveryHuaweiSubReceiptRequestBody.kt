package com.privovio.backend2.billing.service.api.recoveryhuaweisubreceipt

import com.privovio.backend2.billing.service.common.SubHuaweiReceipt
import com.google.gson.annotations.SerializedName

/**
 * 恢復huawei訂閱收據
 */
data class RecoveryHuaweiSubReceiptRequestBody(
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
    val receipts: List<SubHuaweiReceipt>
)
