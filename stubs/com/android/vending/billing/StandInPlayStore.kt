/*
 * Every answer here comes at once, on the calling thread, from an in-memory account kept for each
 * application. The library's BillingClient answers later, through its listeners, after it reaches
 * the Play Store service.
 */
package com.android.vending.billing

// Stand-in for the Google Play Store's billing service, which the Billing Library's BillingClient
// binds to and which Robolectric lacks. It answers unpaid: it lists and sells nothing until a
// test's own call to setPurchase. It is not the Play Store: nothing is charged or signed.

import android.content.Context
import android.app.Activity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.PriceChangeConfirmationListener
import com.android.billingclient.api.PriceChangeFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import org.json.JSONObject
import java.util.UUID
import java.util.WeakHashMap

/**
 * A BillingClient over the store account of [context]'s application. Calls made before
 * startConnection, or after endConnection, answer SERVICE_DISCONNECTED.
 */
class StandInPlayStore(
    context: Context,
    private val listener: PurchasesUpdatedListener
) : BillingClient() {

    companion object {
        /** Each application's account: SKU to its type and whether it has been bought. */
        private val accounts = WeakHashMap<Context, MutableMap<String, Sale>>()

        private fun account(context: Context) =
            synchronized(accounts) { accounts.getOrPut(context.applicationContext) { mutableMapOf() } }

        /**
         * A test's own call: the store lists [sku] of [skuType] (BillingClient.SkuType) and the
         * account has paid for it; the purchase is owned at once and is what a purchase flow of
         * it answers.
         */
        fun setPurchase(context: Context, sku: String, skuType: String) {
            account(context)[sku] = Sale(skuType, "standin-" + UUID.randomUUID())
        }
    }

    class Sale(val type: String, val token: String, var owned: Boolean = true)

    private val packageName = context.packageName
    private val account = account(context)
    private var connected = false

    private fun result(code: Int, message: String = "") =
        BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build()

    private val disconnected get() = result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected")
    private val ok get() = result(BillingResponseCode.OK)

    private fun purchaseOf(sku: String, sale: Sale) = Purchase(
        JSONObject()
            .put("orderId", "GPA.standin-" + sale.token.takeLast(8))
            .put("packageName", packageName)
            .put("productId", sku)
            .put("purchaseState", 0)
            .put("purchaseToken", sale.token)
            .toString(),
        ""
    )

    override fun startConnection(listener: BillingClientStateListener) {
        connected = true
        listener.onBillingSetupFinished(ok)
    }

    override fun endConnection() {
        connected = false
    }

    override fun isReady() = connected

    override fun getConnectionState() = if (connected) ConnectionState.CONNECTED else ConnectionState.DISCONNECTED

    override fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        if (!connected) return listener.onSkuDetailsResponse(disconnected, null)
        // The details built here carry only the productId and type, with no price, title or
        // description, unlike the details the store returns.
        val listed = params.skusList.filter { account[it]?.type == params.skuType }
        listener.onSkuDetailsResponse(ok, listed.map {
            SkuDetails(JSONObject().put("productId", it).put("type", params.skuType).toString())
        })
    }

    /**
     * The flow's parameters don't show their SKU outside the library, so the flow answers with
     * every SKU a test has paid for that the account still owns; with none, the account has not
     * paid, and the flow answers BILLING_UNAVAILABLE.
     */
    override fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        if (!connected) return disconnected
        val paid = account.entries.filter { it.value.owned }
        if (paid.isEmpty()) return result(BillingResponseCode.BILLING_UNAVAILABLE, "unpaid")
        listener.onPurchasesUpdated(ok, paid.map { purchaseOf(it.key, it.value) })
        return ok
    }

    override fun queryPurchasesAsync(skuType: String, listener: PurchasesResponseListener) {
        if (!connected) return listener.onQueryPurchasesResponse(disconnected, emptyList())
        listener.onQueryPurchasesResponse(ok, account.filter { it.value.owned && it.value.type == skuType }
            .map { purchaseOf(it.key, it.value) })
    }

    override fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) {
        if (!connected) return listener.onConsumeResponse(disconnected, params.purchaseToken)
        val sale = account.values.firstOrNull { it.owned && it.token == params.purchaseToken }
            ?: return listener.onConsumeResponse(result(BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken)
        sale.owned = false
        listener.onConsumeResponse(ok, params.purchaseToken)
    }

    /**
     * Every feature answers FEATURE_NOT_SUPPORTED here, even when disconnected, whereas the
     * library's client answers for each feature.
     */
    override fun isFeatureSupported(feature: String) = result(BillingResponseCode.FEATURE_NOT_SUPPORTED)

    /**
     * These throw here, where the library's client answers through its result or listener.
     */
    override fun queryPurchases(skuType: String): Purchase.PurchasesResult =
        throw UnsupportedOperationException("not used")

    override fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) =
        throw UnsupportedOperationException("not used")

    override fun launchPriceChangeConfirmationFlow(
        activity: Activity,
        params: PriceChangeFlowParams,
        listener: PriceChangeConfirmationListener
    ) = throw UnsupportedOperationException("not used")

    override fun queryPurchaseHistoryAsync(skuType: String, listener: PurchaseHistoryResponseListener) =
        throw UnsupportedOperationException("not used")
}
