/*
 * Recovers purchases in order: it looks up receipts for the products on the IO dispatcher,
 * converts them to subscription receipts, submits them to the billing backend, and returns the
 * current authorization status. A failure at any step becomes a failed Result.
 */
package com.privovio.purchase.usecase

import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.billing.service.common.Authorization
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.recoverPurchase(
    impl: BillingUseCaseImpl,
    products: List<StoreProduct>,
    apiParam: MemberApiParam,
): Result<Authorization> = kotlin.runCatching {
    val purchaseReceipts =
        async(impl.dispatcherProvider.io()) {
            // The inner failure is rethrown by getOrThrow, so the outer runCatching reports it.
            kotlin.runCatching { recoverPurchaseLookup(impl, products, apiParam) }
        }.await().getOrThrow()

    val googleSubReceipt = impl.toSubReceipts(purchaseReceipts)

    //寄驗
    async(impl.dispatcherProvider.io()) {
        impl.billingWeb.recoveryGoogleSubReceipt(apiParam, googleSubReceipt)
    }.await().getOrThrow()

    impl.getAuthStatus(apiParam).getOrThrow()
}
