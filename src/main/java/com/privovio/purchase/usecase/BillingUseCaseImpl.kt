/*
 * Implements BillingUseCase by turning the callback-based BillingClient into suspend calls and
 * pairing it with BillingWeb for backend calls. One client lives as long as the use case.
 * startConnection and endConnection drive that client and publish each state to connectionEvents.
 * Store queries wrap their callbacks in suspendCancellableCoroutine and turn non-OK codes into
 * PurchaseException.Google through asException. The purchase flow works differently: its answer
 * arrives through the client's purchases listener, so purchaseProduct parks a CompletableDeferred
 * in pendingPurchase for that listener to complete.
 */
package com.privovio.purchase.usecase

import android.app.Activity
import android.app.Application
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.vending.billing.StandInPlayStore
import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.billing.service.BillingWeb
import com.privovio.backend2.billing.service.common.Authorization
import com.privovio.backend2.billing.service.common.InAppGoogleReceipt
import com.privovio.backend2.billing.service.common.SubGoogleReceipt
import com.privovio.purchase.extension.asException
import com.privovio.purchase.model.data.ConnectionEvent
import com.privovio.purchase.model.exception.PurchaseException
import com.privovio.purchase.model.product.Product
import com.privovio.purchase.model.product.ProductType
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import org.koin.core.KoinComponent
import org.koin.core.inject
import kotlin.coroutines.resume

/**
 * Where the use case runs its store and backend calls.
 */
class DispatcherProvider {
    fun io(): CoroutineDispatcher = Dispatchers.IO
    fun compute(): CoroutineDispatcher = Dispatchers.Default
}

/**
 * The purchase's SKU; a subscription or an in-app purchase holds one.
 */
internal val Purchase.sku: String get() = skus.first()

/**
 * [BillingUseCase] over a Google Play BillingClient (here the stand-in Play Store, which answers
 * unpaid) and backend2's [BillingWeb], which verifies receipts and tells the authorization.
 */
class BillingUseCaseImpl(
    private val application: Application
) : BillingUseCase, KoinComponent {

    companion object {
        private const val TAG = "BillingUseCase"

        fun logD(msg: String) {
            Log.d(TAG, msg)
        }
    }

    internal val dispatcherProvider = DispatcherProvider()

    // Koin's inject() is lazy. BillingWeb is resolved on first use, so a missing Koin definition
    // fails at the first backend call, not at construction.
    internal val billingWeb: BillingWeb by inject()

    // Starts at Disconnected. As a StateFlow it gives each new collector the current state at once
    // and skips a state equal to the current one, so two Connected in a row emit once.
    private val connectionEvents = MutableStateFlow<ConnectionEvent>(ConnectionEvent.Disconnected)
    override val connectionEventFlow: StateFlow<ConnectionEvent> = connectionEvents

    /** The purchase flow waiting for the store's answer, if any. */
    private var pendingPurchase: CompletableDeferred<Purchase.PurchasesResult>? = null

    // The purchases listener completes whatever deferred pendingPurchase holds. With none waiting,
    // the update is dropped, and a second complete on the same deferred does nothing.
    private val client: BillingClient = StandInPlayStore(application) { result, purchases ->
        pendingPurchase?.complete(Purchase.PurchasesResult(result, purchases))
    }

    override fun startConnection(activity: Activity) {
        connectionEvents.value = ConnectionEvent.Connecting
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                // Only OK counts as connected. Any other code becomes Error; for example,
                // BILLING_UNAVAILABLE gives Error(Google.BillingUnavailable).
                connectionEvents.value =
                    if (result.responseCode == BillingClient.BillingResponseCode.OK) ConnectionEvent.Connected
                    else ConnectionEvent.Error(result.asException())
            }

            override fun onBillingServiceDisconnected() {
                // Nothing here reconnects, so a new startConnection call is needed before more
                // store work.
                connectionEvents.value = ConnectionEvent.Disconnected
            }
        })
    }

    override fun endConnection() {
        // Both states are set back to back, so a collector that runs after both sets sees only
        // Disconnected.
        connectionEvents.value = ConnectionEvent.Disconnecting
        client.endConnection()
        connectionEvents.value = ConnectionEvent.Disconnected
    }

    // Ready means the backend lists at least one product id. A null list and an empty list both
    // give false, and a failed fetch passes through map as the same failure.
    override suspend fun isReadyToPurchase(apiParam: MemberApiParam, platform: Int): Result<Boolean> =
        fetchProductInfo(billingWeb, apiParam, platform).map { !it.productIds.isNullOrEmpty() }

    override suspend fun purchase(
        activity: Activity,
        apiParam: MemberApiParam,
        platform: Int,
        product: Product
    ): Result<Authorization> = purchaseWithReceipt(activity, product, apiParam, platform)

    // coroutineScope returns only after all work started inside it ends, and cancels the rest if
    // one part fails. this@BillingUseCaseImpl is needed because, inside the block, this is the
    // scope.
    override suspend fun recoverPurchase(
        apiParam: MemberApiParam,
        list: List<StoreProduct>
    ): Result<Authorization> = coroutineScope { recoverPurchase(this@BillingUseCaseImpl, list, apiParam) }

    internal suspend fun getAuthStatus(apiParam: MemberApiParam): Result<Authorization> =
        billingWeb.getAuthStatus(memberApiParam = apiParam)

    /**
     * The store's details of [skuList] of [type] (BillingClient.SkuType); a non-OK answer throws.
     */
    internal suspend fun loadProductsBySku(skuList: List<String>, type: String): List<SkuDetails> {
        val params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(type).build()
        // Resumes once with the callback's pair. If the coroutine was cancelled before the answer
        // arrives, that resume is ignored.
        val (result, details) = suspendCancellableCoroutine<Pair<BillingResult, List<SkuDetails>?>> { cont ->
            client.querySkuDetailsAsync(params) { result, details -> cont.resume(result to details) }
        }
        // This function is not wrapped in runCatching, so a non-OK answer reaches the caller as a
        // thrown PurchaseException.Google.
        if (result.responseCode != BillingClient.BillingResponseCode.OK) throw result.asException()
        return details.orEmpty()
    }

    /**
     * Opens the store's purchase flow; the result holds the store's answer and what it bought.
     */
    internal suspend fun purchaseProduct(activity: Activity, skuDetails: SkuDetails): Result<Purchase.PurchasesResult> =
        runCatching {
            val pending = CompletableDeferred<Purchase.PurchasesResult>()
            // Set before the flow launches, because the listener can answer at any time after
            // launchBillingFlow.
            pendingPurchase = pending
            try {
                val params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
                val launched = client.launchBillingFlow(activity, params)
                if (launched.responseCode != BillingClient.BillingResponseCode.OK) {
                    // A failed launch returns at once as a successful Result that holds the non-OK
                    // BillingResult and no purchases. Callers must therefore check responseCode as
                    // well as the Result.
                    Purchase.PurchasesResult(launched, null)
                } else {
                    pending.await()
                }
            } finally {
                // Cleared on every exit, whether normal, thrown or cancelled, so a late listener
                // call finds nothing to complete.
                pendingPurchase = null
            }
        }

    // Consumes by purchase token and returns the token the store echoes back. A non-OK answer is
    // thrown inside runCatching and so comes back as a failed Result.
    internal suspend fun consumePurchase(purchase: Purchase): Result<String> = runCatching {
        val params = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
        val (result, token) = suspendCancellableCoroutine<Pair<BillingResult, String>> { cont ->
            client.consumeAsync(params) { result, token -> cont.resume(result to token) }
        }
        if (result.responseCode != BillingClient.BillingResponseCode.OK) throw result.asException()
        token
    }

    /**
     * What the store account owns of [type].
     */
    internal suspend fun queryOwnedPurchases(type: ProductType): Result<List<Purchase>> = runCatching {
        // Only subscriptions query SUBS. Consumable and NonConsumable both query INAPP.
        val skuType = if (type == ProductType.Subscription) BillingClient.SkuType.SUBS else BillingClient.SkuType.INAPP
        val (result, purchases) = suspendCancellableCoroutine<Pair<BillingResult, List<Purchase>>> { cont ->
            client.queryPurchasesAsync(skuType) { result, purchases -> cont.resume(result to purchases) }
        }
        if (result.responseCode != BillingClient.BillingResponseCode.OK) throw result.asException()
        purchases
    }

    // One receipt per purchase, in the same order. Its first SKU becomes the product id and its
    // purchase token becomes the receipt, and a purchase with no SKUs throws through sku.
    internal fun toInAppReceipts(list: List<Purchase>): List<InAppGoogleReceipt> =
        list.map { InAppGoogleReceipt(productId = it.sku, receipt = it.purchaseToken) }

    internal fun toSubReceipts(list: List<Purchase>): List<SubGoogleReceipt> =
        list.map { SubGoogleReceipt(productId = it.sku, receipt = it.purchaseToken) }
}

/**
 * The subscriptions among [products] that the store account owns; none throws
 * [PurchaseException.GoogleProductNotExist], so nothing is sent to recover.
 */
internal suspend fun recoverPurchaseLookup(
    impl: BillingUseCaseImpl,
    products: List<StoreProduct>,
    @Suppress("UNUSED_PARAMETER") apiParam: MemberApiParam,
): List<Purchase> {
    val ids = products.map { it.id }
    // getOrThrow rethrows a failed store query. For example, asking for [a, b] while the account
    // owns subscriptions b and c keeps only the purchase of b.
    return impl.queryOwnedPurchases(ProductType.Subscription).getOrThrow()
        .filter { it.sku in ids }
        .ifEmpty { throw PurchaseException.GoogleProductNotExist }
}
