/*
 * Buys a subscription through Google Play billing, has the backend verify the receipt, and returns
 * the member's latest authorization as a Result. The steps run in this order: a backend readiness
 * check, in-app and subscription SKU lookups in parallel on the IO dispatcher, choosing the
 * SkuDetails whose sku equals the product id, the purchase flow, receipt verification chosen by
 * product type, and a final authorization fetch. A failure in any step inside runCatching ends the
 * flow as a failed Result.
 */
package com.privovio.purchase.usecase

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.billing.service.common.Authorization
import com.privovio.backend2.billing.service.common.InAppGoogleReceipt
import com.privovio.backend2.billing.service.common.SubGoogleReceipt
import com.privovio.purchase.extension.asException
import com.privovio.purchase.model.exception.PurchaseException
import com.privovio.purchase.model.product.Product
import com.privovio.purchase.model.product.ProductType
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * 商品購買 + 向 後台 交易收據
 *
 * 失敗時回傳失敗的 [Result]，商品類型不是訂閱時拋出 [IllegalArgumentException]
 *
 * @param activity [Activity]
 * @param product 購買商品
 * @param apiParam [MemberApiParam]
 * @param platform 平台
 */
suspend fun BillingUseCaseImpl.purchaseWithReceipt(
    activity: Activity,
    product: Product,
    apiParam: MemberApiParam,
    platform: Int,
): Result<Authorization> = coroutineScope {
    // This check sits outside runCatching, so a non-subscription product throws
    // IllegalArgumentException to the caller instead of returning a failed Result.
    require(product.type == ProductType.Subscription) {
        "目前不支援訂閱商品以外的類型"
    }
    // Each getOrThrow below turns a failed step into an exception, which runCatching turns back
    // into the returned failure.
    runCatching {
        // 1. 確認是否可以購買
        val isReadyToPurchase = isReadyToPurchase(
            apiParam = apiParam,
            platform = platform
        ).getOrThrow()
        // If the readiness check itself fails, its own exception is rethrown. If it succeeds with
        // false, the result is CompanyNotApply.
        if (!isReadyToPurchase) {
            throw PurchaseException.CompanyNotApply
        }

        // 2. 讀取可用商品
        val inAppProductsDeferred = async(dispatcherProvider.io()) {
            // Each lookup is wrapped in its own runCatching, so a failed load stays inside its
            // Deferred until it is awaited below, where it becomes this call's failure.
            runCatching {
                loadProductsBySku(
                    skuList = listOf(product.id),
                    type = BillingClient.SkuType.INAPP
                )
            }
        }
        val subProductsDeferred = async(dispatcherProvider.io()) {
            runCatching {
                loadProductsBySku(
                    skuList = listOf(product.id),
                    type = BillingClient.SkuType.SUBS
                )
            }
        }
        // In-app results are awaited first, so if both lookups fail, the in-app error is the one
        // reported.
        val inAppProducts = inAppProductsDeferred.await().getOrThrow()
        val subProducts = subProductsDeferred.await().getOrThrow()
        // 3. Google SKU 詳細資訊
        val (_, skuDetails) = withContext(dispatcherProvider.compute()) {
            // If neither list holds the product id, first throws NoSuchElementException, and the
            // call fails.
            val details = (inAppProducts + subProducts).first { it.sku == product.id }
            details.sku to details
        }

        // 4. 執行購買
        val purchasedResult = purchaseProduct(activity, skuDetails).getOrThrow()
        val billingResult = purchasedResult.billingResult
        // 5. 判斷購買結果
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            BillingUseCaseImpl.logD("跟Google購買成功")
            // Consumer 需要進行 consume & 紀錄購買 token
            // NonConsumer 需要紀錄購買 token
            val purchases = purchasedResult.purchasesList?.filterNotNull() ?: emptyList()
            val purchase = purchases.first {
                it.sku == product.id
            }
            when (product.type) {
                ProductType.Consumable -> {
                    val receipt = InAppGoogleReceipt(
                        productId = purchase.sku,
                        receipt = purchase.purchaseToken
                    )
                    billingWeb.verifyGoogleInAppReceipt(
                        param = receipt,
                        memberApiParam = apiParam
                    ).getOrThrow()
                    consumePurchase(purchase).getOrThrow()
                }

                ProductType.NonConsumable -> {
                    val receipt = InAppGoogleReceipt(
                        productId = purchase.sku,
                        receipt = purchase.purchaseToken
                    )
                    billingWeb.verifyGoogleInAppReceipt(
                        param = receipt,
                        memberApiParam = apiParam
                    ).getOrThrow()
                }

                ProductType.Subscription -> {
                    // The purchase token goes to the backend as a subscription receipt. A
                    // verification failure stops the flow before the authorization status is
                    // fetched.
                    val receipt = SubGoogleReceipt(
                        productId = purchase.sku,
                        receipt = purchase.purchaseToken
                    )
                    billingWeb.verifyGoogleSubReceipt(
                        param = receipt,
                        memberApiParam = apiParam
                    ).getOrThrow()
                }

                else -> Unit
            }
        } else {
            val exception = billingResult.asException()
            BillingUseCaseImpl.logD("跟Google購買失敗，失敗原因：$exception")

            // Only ItemAlreadyOwned gets extra handling. For a subscription, the inner when takes
            // its else branch and falls through to the rethrow.
            if (exception is PurchaseException.Google.ItemAlreadyOwned) {
                when (product.type) {
                    ProductType.Consumable -> {
                        // 會拿取使用者所有未消耗的商品（只有道具型有使用到這 API）
                        val ownedProducts =
                            queryOwnedPurchases(product.type).getOrThrow()
                        val ownedPurchase = ownedProducts.first { it.sku == product.id }
                        // 先回補商品給使用者，購買成功在消耗。
                        billingWeb.recoveryGoogleInAppReceipt(
                            memberApiParam = apiParam,
                            param = toInAppReceipts(listOf(ownedPurchase))
                        ).getOrThrow()
                        // 消耗商品
                        consumePurchase(ownedPurchase).getOrThrow()
                        // 重新觸發購買
                        return@coroutineScope purchase(activity, apiParam, platform, product)
                    }

                    else -> {}
                }
            }

            // All other non-OK responses become the returned failure.
            throw exception
        }

        // 6. 取得最新的授權狀態
        val authResult = getAuthStatus(apiParam).getOrThrow()
        authResult
    }
}
