/*
 * Coordinates subscription purchases for one activity at a time. registerIABImplement wraps the
 * activity in an IABImplement, ties cleanup to that activity's ON_DESTROY and forwards its
 * activity results into an internal subject. subscribeTypePurchase waits until the product and
 * transaction-id streams have each emitted, then hands the purchase data from the first matching
 * activity result to the request. dealSubscriptionResult sends that data as a receipt and either
 * refreshes auth or publishes a failure on eventPublisher, which bindData also watches. Every
 * subscription shares one CompositeDisposable, so onCleared cancels all pending flows together.
 */
package cmoney.com.boringchan.service.billing

import android.liqi.com.library.cmoney.client.model.ProductInfo
import android.liqi.com.library.cmoney.client.model.RecoveryPurchasingResult
import android.liqi.com.library.cmoney.client.service.MobileService
import android.liqi.com.library.cmoney.client.service.UserService
import android.util.Log

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import cmoney.com.boringchan.R
import cmoney.com.boringchan.extension.startWithoutTabs
import cmoney.com.boringchan.service.AnalyticService
import cmoney.com.boringchan.view.iab.SubscriptionBillingFragment

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject

import me.yokeyword.fragmentation.SupportActivity
import me.yokeyword.fragmentation.SupportFragment

object IAPHelper : LifecycleObserver {
    const val TAG = "IAPHelper"
    const val SUBSCRIPTION_REQUEST_CODE = 99

    /**
     * Null before registerIABImplement and after onCleared. While it is null,
     * subscribeTypePurchase still calls dealPurchaseResult, but with null, because the chain ends
     * in let rather than ?.let.
     */
    private var iABImpl: IABImplement? = null
    val eventPublisher = PublishSubject.create<Event>()
    /**
     * Fed only by the registered IPassActivityResult activity. As a PublishSubject it replays
     * nothing, so a result emitted before subscribeTypePurchase subscribes is lost.
     */
    private val purchaseResult = PublishSubject.create<IPassActivityResult.Result>()
    private val disposables = CompositeDisposable()

    interface PurchaseRequest {
        val requestCode: Int
        fun dealPurchaseResult(purchaseData: String?)
    }

    enum class Event {
        SUBSCRIPTION_SUCCESS,
        PRODUCT_UNAVAILABLE,
        RECEIPT_SEND_FAIL,
        CONNECT_ERROR,
        RECOVERY_PURCHASE_SUCCESS,
        HAS_SUBSCRIPTION
    }

    fun registerIABImplement(activity: SupportActivity?) {
        activity?.run {
            // Drops the previous activity's result forwarding and bindData subscription before new
            // ones are added, so registering twice does not duplicate them.
            onCleared()
            iABImpl = IABImplement(this)
            lifecycle.addObserver(this@IAPHelper)

            if (this is IPassActivityResult) {
                val disposable = resultPublisher
                    .subscribe {
                        purchaseResult.onNext(it)
                    }
                disposable.addTo(disposables)
            }

            // Must be resubscribed on every registration because onCleared cleared the earlier
            // subscription.
            bindData()
        }
    }

    /**
     * 顯示購買頁面
     */
    fun showSubscriptionPage(fromFragment: SupportFragment) {
        fromFragment.startWithoutTabs(SubscriptionBillingFragment.newInstance())
    }


    /**
     * 顯示購買頁面
     * (over the activity's root container, R.id.container, as CommunityBaseActivity's layout names it)
     */
    fun showSubscriptionPage(activity: FragmentActivity) {
        activity.supportFragmentManager
            .beginTransaction()
            .addToBackStack(null)
            .setReorderingAllowed(true)
            .replace(R.id.container, SubscriptionBillingFragment.newInstance())
            .commit()
    }

    fun subscribeTypePurchase(purchaseRequest: PurchaseRequest) {
        // combineLatest emits only after both service streams have emitted at least once. Only
        // then does flatMap switch to listening for purchase results.
        val disposable = Observable
            .combineLatest(
                MobileService.getInstance().getProductsInfo(ProductInfo.CmoneyProductType.SUB),
                MobileService.getInstance().getTransactionId(),
                BiFunction<Result<List<ProductInfo>, FuelError>,
                        Result<String, FuelError>, Unit> { t1, t2 ->
                    val productInfo = arrayListOf<ProductInfo>()

                    t1.success {
                        productInfo.addAll(it)
                    }

                    t2.success {
                        productInfo.firstOrNull {
                            it.getGooglePurchaseType() == ProductInfo.GooglePurchaseType.RenewableSubscriptions
                        }
                    }
                })
            .flatMap {
                purchaseResult
            }
            .filter {
                // Ignores results for other request codes. take(1) then completes the flow after
                // the first match, so each call handles exactly one result.
                it.requestCode == purchaseRequest.requestCode
            }
            .take(1)
            .subscribe({
                iABImpl
                    ?.getPurchaseDataFromIntent(it.intent)
                    .let {
                        purchaseRequest.dealPurchaseResult(it)
                    }
            }, {
                // Any error signalled through the chain, including one from either service stream,
                // is reported as PRODUCT_UNAVAILABLE.
                eventPublisher.onNext(Event.PRODUCT_UNAVAILABLE)
                Log.d(TAG, it.localizedMessage)
            })
        disposable.addTo(disposables)
    }

    fun dealSubscriptionResult(data: String?) {
        // With null data, no receipt is sent and no event is published.
        data ?: return

        MobileService.getInstance().sendAndroidReceipt(data)
            .subscribe {
                it.success { sendSuccess ->
                    if (!sendSuccess) {
                        AnalyticService.logStorePayment(AnalyticService.StorePurchaseEvent.PurchaseFail)
                        eventPublisher.onNext(Event.RECEIPT_SEND_FAIL)
                        return@success
                    }

                    //  啟用成功、更新 auth 信息、回報事件
                    updateAuth()
                    AnalyticService.logStorePayment(AnalyticService.StorePurchaseEvent.PurchaseSuccess)
                }

                it.failure {
                    eventPublisher.onNext(Event.RECEIPT_SEND_FAIL)
                }
            }.addTo(disposables)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onCleared() {
        // clear() rather than dispose() keeps the composite usable, so a later
        // registerIABImplement can add to it again.
        disposables.clear()
        iABImpl = null
    }

    private fun bindData() {
        val disposable = eventPublisher
            .subscribe {
                when (it) {
                    // Both success events lead to the same auth refresh.
                    Event.SUBSCRIPTION_SUCCESS,
                    Event.RECOVERY_PURCHASE_SUCCESS -> {
                        updateAuth()
                    }
                    else -> {
                    }
                }
            }
        disposable.addTo(disposables)
    }

    fun updateAuth() {
        UserService.instance.apply {
            // If either guid or authToken is missing, the refresh and the analytics update are
            // both skipped.
            val uid = guid ?: return@apply
            val token = authToken ?: return@apply
            updateAuth(uid, token)
            AnalyticService.setUserAuthProperty(authState)
        }
    }

    fun recoverySubscription(successAction: (RecoveryPurchasingResult) -> Unit) {

    }
}
