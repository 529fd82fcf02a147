/*
 * Exposes whether the signed-in user is a paid member and starts the subscription purchase flow.
 * isPaid follows each user emitted by UserService until the view model is cleared.
 */
package cmoney.com.boringchan.viewModel

import android.app.Application
import android.liqi.com.library.cmoney.client.service.UserService
import androidx.lifecycle.AndroidViewModel
import cmoney.com.boringchan.extension.isPro
import cmoney.com.boringchan.service.billing.IAPHelper
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject

class SubscriptionBillingViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Reads false until userSubject delivers a user.
     */
    val isPaid: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)
    private val disposables = CompositeDisposable()

    init {
        //尋求是否付費會員
        UserService.instance.userSubject.subscribe {
            isPaid.onNext(it.authState.isPro())
        }.addTo(disposables)
    }


    fun subscribeProVersion() {
        IAPHelper.subscribeTypePurchase(object : IAPHelper.PurchaseRequest {
            // Request code that IAPHelper receives with this purchase request.
            override val requestCode: Int = 99
            override fun dealPurchaseResult(purchaseData: String?) {
                // The purchase data, possibly null, is passed unchanged to IAPHelper.
                IAPHelper.dealSubscriptionResult(purchaseData)
            }
        })
    }


    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }
}
