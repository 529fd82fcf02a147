/*
 * Drives in-app subscription buying for a screen through the injected BillingUseCase: it checks
 * purchase readiness on construction, launches purchases for a given Product and restores the
 * monthly subscription. Each operation runs in viewModelScope and reports through LiveData:
 * windowsLock brackets the readiness check and purchases with Lock then Unlock, authorityEvent and
 * purchaseEvent carry paired outcomes, and error carries connection and recovery failures. Every
 * billing call shares one MemberApiParam built at construction from the app id and the stored
 * token and guid. A separate user-service subscription keeps liveIsUserPaid in step with the
 * user's pro state.
 */
package cmoney.com.boringchan.viewModel

import android.app.Activity
import android.liqi.com.library.cmoney.client.service.UserService
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cmoney.com.boringchan.extension.isPro
import cmoney.com.boringchan.model.SingleLiveEvent
import cmoney.com.boringchan.model.WindowsLock
import cmoney.com.boringchan.model.api.AuthorityEvent
import cmoney.com.boringchan.model.api.PurchaseEvent
import cmoney.com.boringchan.service.AnalyticService
import cmoney.com.boringchan.service.billing.IAPHelper
import cmoney.com.boringchan.utility.SharedPreferenceManager
import cmoney.com.boringchan.utils.Constant
import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.billing.service.common.Authorization
import com.privovio.purchase.model.data.ConnectionEvent
import com.privovio.purchase.model.exception.PurchaseException
import com.privovio.purchase.model.exception.PurchaseException.Google
import com.privovio.purchase.model.product.Product
import com.privovio.purchase.model.product.ProductType
import com.privovio.purchase.usecase.BillingUseCase
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PurchasingViewModel(
    private val billingUseCase: BillingUseCase
) : ViewModel() {
    private val sharedPreferenceManager = SharedPreferenceManager.instance
    /**
     * Set true or false from each user-profile emission's auth state, separately from any purchase
     * result produced here.
     */
    val liveIsUserPaid = SingleLiveEvent<Boolean>()

    companion object {
        private const val TAG = "SubscribeBilling"
        // The only product recoveryPurchase restores; purchase accepts whatever Product the caller
        // passes.
        val MONTH_SUBSCRIPTION = Product(
            productId = "cmoney.com.boringchan.autosubscribe.onemonth",
            type = ProductType.Subscription
        )
    }

    private val disposables = CompositeDisposable()

    /**
     * Assigned once in init, so a token or guid stored after construction is not seen by calls
     * made through this instance.
     */
    private val memberApiParam: MemberApiParam
    private val _error = SingleLiveEvent<String>()
    val error: LiveData<String> = _error

    private val _windowsLock = SingleLiveEvent<WindowsLock>()
    val windowsLock: LiveData<WindowsLock> = _windowsLock

    private val _connectEvent = MutableLiveData<ConnectionEvent>()
    val connectEvent: LiveData<ConnectionEvent> = _connectEvent

    /**
     * A plain MutableLiveData keeps its latest value, so an observer attached after the check
     * finishes still receives the readiness result.
     */
    private val _isReadyToPurchase = MutableLiveData<Boolean>()
    val isReadyToPurchase: LiveData<Boolean> = _isReadyToPurchase

    private val _authorityEvent = SingleLiveEvent<AuthorityEvent>()
    val authorityEvent: LiveData<AuthorityEvent> = _authorityEvent

    private val _purchaseEvent = SingleLiveEvent<PurchaseEvent>()
    val purchaseEvent: LiveData<PurchaseEvent> = _purchaseEvent

    init {
        /**
         * Application ID
         */
        val applicationId = Constant.appID
        /**
         * 會員Token
         */
        val token = sharedPreferenceManager.authToken
        /**
         * 會員GUID
         */
        val guid = sharedPreferenceManager.guid

        memberApiParam = MemberApiParam(
            appId = applicationId,
            guid = guid,
            authToken = token
        )

        // Called only after memberApiParam is assigned, because isReadyPurchase passes that value
        // to the use case as soon as its coroutine starts.
        init()

        val d = UserService.instance.userSubject.subscribe { userProfile ->
            Log.d(TAG, "user is pro = ${userProfile.authState.isPro()}")
            if (userProfile.authState.isPro()) {
                liveIsUserPaid.value = true
            } else {
                liveIsUserPaid.value = false
            }

        }
        d.addTo(disposables)

    }

    fun init(){
        isReadyPurchase()
        viewModelScope.launch {
            // Of the connection events, only Error reaches the UI, as its exception message on
            // error; the four lifecycle states are matched but ignored.
            billingUseCase.connectionEventFlow.onEach { event ->
                when (event) {
                    ConnectionEvent.Connected -> {

                    }
                    ConnectionEvent.Connecting -> {

                    }
                    ConnectionEvent.Disconnected -> {

                    }
                    ConnectionEvent.Disconnecting -> {

                    }
                    is ConnectionEvent.Error -> {
                        _error.value = event.exception.message
                    }
                }
            }.launchIn(viewModelScope)
        }
    }

    /**
     * startConnection and endConnection only forward to the use case; the connection events they
     * trigger come back through the flow collected in init.
     */
    fun startConnection(activity: Activity) {
        billingUseCase.startConnection(activity)
    }

    fun endConnection() {
        billingUseCase.endConnection()
    }

    private fun isReadyPurchase() {
        viewModelScope.launch {
            // Lock is posted before the suspend call and Unlock after both outcomes, so the UI
            // stays blocked only for the duration of the check.
            _windowsLock.value = WindowsLock.Lock
            val result =
                billingUseCase.isReadyToPurchase(
                    memberApiParam = memberApiParam,
                    companyCode = 2
                )

            val exception = result.exceptionOrNull()
            // A failure is recorded to Crashlytics and sets readiness false; on success the
            // returned value is only logged, so readiness becomes true whenever the call succeeds,
            // whatever that value holds.
            if (exception != null) {
                // error
                _isReadyToPurchase.value = false
                FirebaseCrashlytics.getInstance().recordException(exception)
                Log.d("isReadyToPurchase", "${exception}")
            } else {
                // success
                val ready = result.getOrThrow()
                _isReadyToPurchase.value = true
                Log.d("isReadyToPurchase", "${ready}")
            }
            _windowsLock.value = WindowsLock.Unlock
        }
    }


    /**
     * 開啟購買流程視窗
     */
    fun purchase(activity: Activity, product: Product) {
        viewModelScope.launch {
            _windowsLock.value = WindowsLock.Lock
            val result = billingUseCase.purchase(
                activity = activity,
                memberApiParam = memberApiParam,
                companyCode = 2,
                product = product
            )

            // A successful result alone does not count as bought: only the Pc or Phone
            // authorization states do, and any other state is reported as a failure with a generic
            // message.
            result.onSuccess {
                when (it.state) {
                    // For these states the user service refreshes auth with the same guid and
                    // token used for the purchase, and analytics receives the new auth state
                    // before both success events are posted.
                    Authorization.State.Pc,
                    Authorization.State.Phone -> {
                        /**
                         * 這時，已經可以跟後端查詢，查到會員所擁有的產品清單
                         * 以及其產品的期限等相關資訊
                         */
                        UserService.instance.let { userService ->
                            userService.updateAuth(memberApiParam.guid, memberApiParam.authToken)
                            AnalyticService.setUserAuthProperty(userService.authState)
                        }

                        _authorityEvent.value = AuthorityEvent.Success(it)
                        _purchaseEvent.value = PurchaseEvent.PurchaseSuccess(it)
                    }
                    else -> {
                        _authorityEvent.value = AuthorityEvent.Fail(Throwable("購買失敗"))
                        _purchaseEvent.value = PurchaseEvent.PurchaseFailed("購買失敗")
                    }
                }
            }.onFailure {
                // authorityEvent gets the raw throwable, while purchaseEvent gets the user-facing
                // message chosen below.
                _authorityEvent.value = AuthorityEvent.Fail(it)

                // Google.Error is matched by type and the other cases by equality with single
                // instances; any exception not listed falls to the same generic unknown-error text
                // that DeveloperError uses.
                val errorMsg = when (it) {
                    is Google.Error,
                    Google.DeveloperError -> {
                        "未知錯誤"
                    }
                    Google.BillingUnavailable,
                    Google.ServiceUnavailable -> {
                        "商店無法購買"
                    }
                    Google.ItemUnavailable -> {
                        "商品無法購買"
                    }
                    Google.ItemAlreadyOwned -> {
                        "已經擁有此商品"
                    }
                    Google.ItemAlreadyNotOwned -> {
                        "已經未擁有此商品"
                    }
                    PurchaseException.CompanyNotApply -> {
                        "尚未申請購買服務權限"
                    }
                    PurchaseException.CompanyProductNotExist -> {
                        "商品列表不存在此商品"
                    }
                    PurchaseException.GoogleProductNotExist -> {
                        "找不到此商品"
                    }
                    Google.FeatureNotSupported -> {
                        "商店不支援購買"
                    }
                    Google.ServiceDisconnected -> {
                        "商店已斷開連結"
                    }
                    Google.ServiceTimeout -> {
                        "商店沒有回應"
                    }
                    Google.UserCancel -> {
                        "取消購買"
                    }
                    else -> {
                        "未知錯誤"
                    }
                }
                _purchaseEvent.value = PurchaseEvent.PurchaseFailed(errorMsg)
            }
            // Reached after either branch, so a failed or cancelled purchase also unlocks the
            // window.
            _windowsLock.value = WindowsLock.Unlock
        }
    }

    /**
     * 恢復訂閱
     */
    fun recoveryPurchase() {
        // Unlike purchase, recovery posts no windowsLock, so the UI is not blocked while it runs.
        viewModelScope.launch {
            val list = listOf(
                MONTH_SUBSCRIPTION
            )
            // The use case call runs on the IO dispatcher, and the result is handled after
            // withContext resumes on viewModelScope's main dispatcher, where setting LiveData
            // values is allowed.
            val result = withContext(Dispatchers.IO) {
                billingUseCase.recoverPurchase(memberApiParam, list)
            }
            result.onSuccess {
                /**
                 * 這時，已經可以跟後端查詢，查到會員所擁有的產品清單
                 * 以及其產品的期限等相關資訊
                 */
                // Handed on to MainActivity's billing plumbing, which refreshes the auth (nothing published it before)
                IAPHelper.eventPublisher.onNext(IAPHelper.Event.RECOVERY_PURCHASE_SUCCESS)
                _authorityEvent.value = AuthorityEvent.Success(it)
                _purchaseEvent.value = PurchaseEvent.RecoverSuccess(it)
            }.onFailure {
                // A null message falls back to the generic text, and the same string is sent to
                // both error and RecoverFailed.
                val message = it.message ?: "未知錯誤"
                _error.value = message
                _authorityEvent.value = AuthorityEvent.Fail(it)
                _purchaseEvent.value = PurchaseEvent.RecoverFailed(message)
            }
        }
    }
}
