package com.privovio.backend2.billing.service

import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.billing.service.common.InAppGoogleReceipt
import com.privovio.backend2.billing.service.common.ReceiptComplete
import com.privovio.backend2.billing.service.common.SubGoogleReceipt

/**
 * Caller-facing form of BillingService; failures come back inside Result.
 */
interface BillingWeb {
    /**
     * 驗證google購買收據
     */
    suspend fun verifyGoogleInAppReceipt(
        param: InAppGoogleReceipt,
        memberApiParam: MemberApiParam
    ): Result<ReceiptComplete>

    /**
     * 驗證google訂閱收據
     */
    suspend fun verifyGoogleSubReceipt(
        param: SubGoogleReceipt,
        memberApiParam: MemberApiParam
    ): Result<ReceiptComplete>

    /**
     * 恢復google購買收據（已購買但未送驗的收據）
     */
    suspend fun recoveryGoogleInAppReceipt(
        memberApiParam: MemberApiParam,
        param: List<InAppGoogleReceipt>
    ): Result<ReceiptComplete>

    /**
     * 恢復google訂閱收據
     */
    suspend fun recoveryGoogleSubReceipt(
        memberApiParam: MemberApiParam,
        param: List<SubGoogleReceipt>
    ): Result<ReceiptComplete>
}
