package com.privovio.backend2.billing.service

import com.privovio.backend2.billing.service.api.recoverygoogleinappreceipt.RecoveryGoogleInAppReceiptRequestBody
import com.privovio.backend2.billing.service.api.recoverygooglesubreceipt.RecoveryGoogleSubReceiptRequestBody
import com.privovio.backend2.billing.service.api.verifygoogleinappreceipt.VerifyGoogleInAppReceiptRequestBody
import com.privovio.backend2.billing.service.api.verifygooglesubreceipt.VerifyGoogleSubReceiptRequestBody
import com.privovio.backend2.billing.service.common.ReceiptComplete
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Receipt endpoints: the server checks a store receipt and grants what it bought to the member.
 */
interface BillingService {

    @POST("BillingService/api/Google/VerifyInAppReceipt")
    suspend fun verifyGoogleInAppReceipt(
        @Body body: VerifyGoogleInAppReceiptRequestBody
    ): Response<ReceiptComplete>

    @POST("BillingService/api/Google/VerifySubReceipt")
    suspend fun verifyGoogleSubReceipt(
        @Body body: VerifyGoogleSubReceiptRequestBody
    ): Response<ReceiptComplete>

    @POST("BillingService/api/Google/RecoveryInAppReceipt")
    suspend fun recoveryGoogleInAppReceipt(
        @Body body: RecoveryGoogleInAppReceiptRequestBody
    ): Response<ReceiptComplete>

    @POST("BillingService/api/Google/RecoverySubReceipt")
    suspend fun recoveryGoogleSubReceipt(
        @Body body: RecoveryGoogleSubReceiptRequestBody
    ): Response<ReceiptComplete>
}
