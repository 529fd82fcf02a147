/*
 * Same flow as the dealer version, for a foreign-investor net-buy/net-sell strategy.
 * updateOperator feeds the private buyOrSell relay, and onVisible joins it with typed volume text
 * to update operatorStrategy and the description. It also copies each strategy emitted by
 * strategySubject into liveDataCheckedRadioId, liveDataVolume and liveDataDescriptionText. Calling
 * onInVisible or onCleared clears those subscriptions, so a later onVisible is needed to resume.
 */
package cmoney.com.boringchan.viewModel

import android.app.Application
import android.content.Context

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import cmoney.com.boringchan.R
import cmoney.com.boringchan.extension.toSplitInThousand
import cmoney.com.boringchan.model.api.MonitorStrategy

import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.Observables
import io.reactivex.subjects.PublishSubject

class StrategyForeignViewModel(application: Application, val symbolCode: String, val symbolName: String, private val strategySubject: BehaviorRelay<MonitorStrategy.ForeignNetBuyNetSell>) : AndroidViewModel(application) {
    private val TAG: String = javaClass.simpleName

    private var disposables = CompositeDisposable()

    /**
     * Falls back to a default strategy when the relay holds no value yet.
     */
    var operatorStrategy: MonitorStrategy.ForeignNetBuyNetSell =
        strategySubject.value ?: MonitorStrategy.ForeignNetBuyNetSell()

    /**
     * The Buy default lets the combined stream emit once volume text first arrives.
     */
    private val buyOrSell =
        BehaviorRelay.createDefault(MonitorStrategy.ForeignNetBuyNetSell.BuyOrSellOver.Buy)

    val liveDataCheckedRadioId = MutableLiveData<Int>()
    val liveDataDescriptionText = MutableLiveData<String>()
    val liveDataVolume = MutableLiveData<Int>()

    /**
     * Unrecognised ids leave the current direction unchanged.
     */
    fun updateOperator(checkedId: Int) {
        return when (checkedId) {
            R.id.buy_over_radioButton -> {
                buyOrSell.accept(MonitorStrategy.ForeignNetBuyNetSell.BuyOrSellOver.Buy)
            }
            R.id.sell_over_radioButton -> {
                buyOrSell.accept(MonitorStrategy.ForeignNetBuyNetSell.BuyOrSellOver.Sell)
            }
            else -> {
            }
        }
    }

    fun onVisible(totalSVolumeSubject: PublishSubject<String>) {

        val formatInfo = context.getString(R.string.strategy_foreign_net_buy_sell_info)

        // distinctUntilChanged on both inputs skips re-formatting when a repeated value arrives.
        Observables.combineLatest(buyOrSell.distinctUntilChanged(), totalSVolumeSubject.distinctUntilChanged()) { over, volume ->
            val value = if (volume.isEmpty()) 0 else volume.toIntOrNull() ?: operatorStrategy.quantity
            // Side effect inside the combiner that keeps operatorStrategy current for whoever
            // reads it later.
            operatorStrategy = operatorStrategy.copy(quantity = value, buyOrSellOver = over)
            // Arguments must match the placeholder order of strategy_foreign_net_buy_sell_info:
            // name, code, direction, formatted quantity.
            String.format(formatInfo, symbolName,symbolCode, over.description,value.toSplitInThousand())
        }.subscribe { message ->
            liveDataDescriptionText.value = message
        }.addTo(disposables)

        // Replays the relay's current value on subscribe, then follows every new strategy.
        strategySubject.subscribe { strategy ->

            if (strategy.buyOrSellOver == MonitorStrategy.ForeignNetBuyNetSell.BuyOrSellOver.Buy) {
                liveDataCheckedRadioId.value = R.id.buy_over_radioButton
            } else {
                liveDataCheckedRadioId.value = R.id.sell_over_radioButton
            }

            // Holds the raw quantity, unlike the description, which shows it after
            // toSplitInThousand.
            liveDataVolume.value = strategy.quantity
            liveDataDescriptionText.value = String.format(formatInfo,symbolName, symbolCode, strategy.buyOrSellOver.description, strategy.quantity.toSplitInThousand())

        }.addTo(disposables)

    }

    private val context: Context
        get() = getApplication<Application>()

    override fun onCleared() {
        super.onCleared()
        // clear() rather than dispose() keeps the container usable for a later onVisible.
        disposables.clear()
    }

    fun onInVisible() {
        disposables.clear()
    }
}
