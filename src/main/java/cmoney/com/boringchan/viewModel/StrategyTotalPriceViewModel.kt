/*
 * Keeps an editable copy of a total-price monitoring strategy and turns the user's direction
 * choice and typed amount into that copy plus a description string. Once onVisible is called,
 * strategySubject seeds the copy, the checked radio button and the initial amount. Meanwhile
 * combineLatest writes each direction/amount pair back into `strategy`. onInVisible clears both
 * subscriptions, so onVisible must run again before changes are tracked.
 */
package cmoney.com.boringchan.viewModel

import android.app.Application
import androidx.annotation.IdRes
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import cmoney.com.boringchan.R
import cmoney.com.boringchan.model.api.MonitorStrategy
import cmoney.com.boringchan.model.api.MonitorStrategy.TotalPrice
import cmoney.com.boringchan.model.api.description
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject

class StrategyTotalPriceViewModel(application: Application, val symbolCode: String, val symbolName: String, private val strategySubject: BehaviorRelay<TotalPrice>) : AndroidViewModel(application) {
    private val TAG = javaClass.simpleName
    private val disposables = CompositeDisposable()
    /**
     * Read once at construction, so the relay must already hold a value or `!!` throws; onVisible
     * later replaces it with a copy.
     */
    var strategy = strategySubject.value!!

    /**
     * Starts at Sell, so only the amount stream must emit before the first description appears.
     */
    val operatorChecked = BehaviorRelay.createDefault(TotalPrice.PriceDirection.Sell)
    val liveDataCheckedRadioId = MutableLiveData<Int>()
    val liveDataDescriptionText = MutableLiveData<String>()
    val liveDataInitPrice = MutableLiveData<Int>()

    private val context
        get() = getApplication<Application>()

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    fun onVisible(totalPriceSubject: PublishSubject<String>) {
        val formatInfo =context.getString(R.string.strategy_total_price_info)
        // combineLatest emits only after both streams have emitted. Amounts pushed to the
        // PublishSubject before this subscription are lost.
        val disposable = Observables
            .combineLatest(
                operatorChecked.distinctUntilChanged(),
                totalPriceSubject.distinctUntilChanged()
            ) { direction, totalPrice ->
                strategy.direction = direction
                // The typed text counts whole units: "3" stores 3 * TOTAL_PRICE_UNIT, and an empty
                // box stores 0.
                val gotPrice = if (totalPrice.isEmpty()) 0 else totalPrice.toInt() * MonitorStrategy.TOTAL_PRICE_UNIT
                strategy.dealPrice = gotPrice
                // The description shows the raw typed text, not the multiplied dealPrice.
                return@combineLatest String.format(formatInfo, symbolName, symbolCode, direction.description, totalPrice)
            }
            .subscribe {
                liveDataDescriptionText.value = it
            }

        disposable.addTo(disposables)


        /*以下為觸發進入View初始化*/
        strategySubject.subscribe {
            // Working on a copy keeps the combiner's writes to `strategy` off the object the relay
            // holds.
            strategy = it.copy()
            // Sell selects the sell radio button; any other direction selects price_radioButton.
            if (it.direction == TotalPrice.PriceDirection.Sell)
                liveDataCheckedRadioId.value = R.id.price_sell_radioButton
            else
                liveDataCheckedRadioId.value = R.id.price_radioButton

            // This reverses the multiplication above with integer division, so a dealPrice that is
            // not a whole multiple of TOTAL_PRICE_UNIT is truncated.
            liveDataInitPrice.value = it.dealPrice / MonitorStrategy.TOTAL_PRICE_UNIT
        }.addTo(disposables)

    }

    fun onInVisible() {
        disposables.clear()
    }


    /**
     * Ids other than the two radio buttons are ignored and the current direction stays.
     */
    fun updateOperator(@IdRes checkId: Int) {
        when (checkId) {
            R.id.price_sell_radioButton -> operatorChecked.accept(TotalPrice.PriceDirection.Sell)
            R.id.price_radioButton -> operatorChecked.accept(TotalPrice.PriceDirection.Buy)
            else -> {
                /*無動作*/
            }
        }
    }
}
