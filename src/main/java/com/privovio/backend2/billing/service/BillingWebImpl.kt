package com.privovio.backend2.billing.service

import com.privovio.backend2.base.extension.bodyWithoutError
import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.billing.service.api.recoverygoogleinappreceipt.RecoveryGoogleInAppReceiptRequestBody
import com.privovio.backend2.billing.service.api.recoverygooglesubreceipt.RecoveryGoogleSubReceiptRequestBody
import com.privovio.backend2.billing.service.api.verifygoogleinappreceipt.VerifyGoogleInAppReceiptRequestBody
import com.privovio.backend2.billing.service.api.verifygooglesubreceipt.VerifyGoogleSubReceiptRequestBody
import com.privovio.backend2.billing.service.common.InAppGoogleReceipt
import com.privovio.backend2.billing.service.common.ReceiptComplete
import com.privovio.backend2.billing.service.common.SubGoogleReceipt
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class BillingWebImpl(
    private val service: BillingService,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : BillingWeb {

    override suspend fun verifyGoogleInAppReceipt(
        param: InAppGoogleReceipt,
        memberApiParam: MemberApiParam
    ): Result<ReceiptComplete> = withContext(dispatcher) {
        runCatching {
            service.verifyGoogleInAppReceipt(
                VerifyGoogleInAppReceiptRequestBody(
                    appId = memberApiParam.appId,
                    guid = memberApiParam.guid,
                    authToken = memberApiParam.authToken,
                    receipt = param
                )
            ).bodyWithoutError()
        }
    }

    override suspend fun verifyGoogleSubReceipt(
        param: SubGoogleReceipt,
        memberApiParam: MemberApiParam
    ): Result<ReceiptComplete> = withContext(dispatcher) {
        runCatching {
            service.verifyGoogleSubReceipt(
                VerifyGoogleSubReceiptRequestBody(
                    appId = memberApiParam.appId,
                    guid = memberApiParam.guid,
                    authToken = memberApiParam.authToken,
                    receipt = param
                )
            ).bodyWithoutError()
        }
    }

    override suspend fun recoveryGoogleInAppReceipt(
        memberApiParam: MemberApiParam,
        param: List<InAppGoogleReceipt>
    ): Result<ReceiptComplete> = withContext(dispatcher) {
        runCatching {
            service.recoveryGoogleInAppReceipt(
                RecoveryGoogleInAppReceiptRequestBody(
                    appId = memberApiParam.appId,
                    guid = memberApiParam.guid,
                    authToken = memberApiParam.authToken,
                    receipts = param
                )
            ).bodyWithoutError()
        }
    }

    override suspend fun recoveryGoogleSubReceipt(
        memberApiParam: MemberApiParam,
        param: List<SubGoogleReceipt>
    ): Result<ReceiptComplete> = withContext(dispatcher) {
        runCatching {
            service.recoveryGoogleSubReceipt(
                RecoveryGoogleSubReceiptRequestBody(
                    appId = memberApiParam.appId,
                    guid = memberApiParam.guid,
                    authToken = memberApiParam.authToken,
                    receipts = param
                )
            ).bodyWithoutError()
        }
    }
}
