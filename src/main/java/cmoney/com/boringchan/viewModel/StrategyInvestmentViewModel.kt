/*
 * Keeps an investment net-buy/net-sell strategy and its description text in step with the view.
 * updateOperator feeds the chosen side and the subject passed to onVisible feeds typed volume;
 * combineLatest merges the two into operatorStrategy and a formatted text. Values of
 * strategySubject set the radio id, initial volume and text. onInVisible and onCleared drop every
 * subscription, so onVisible must run again each time the view shows.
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
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject

class StrategyInvestmentViewModel(application: Application,
                                  val symbolCode: String,
                                  val symbolName: String,
                                  private val strategySubject: BehaviorRelay<MonitorStrategy.InvestmentNetBuyNetSell>) : AndroidViewModel(application) {
    private val TAG = this::class.java.simpleName

    private var disposables: CompositeDisposable = CompositeDisposable()

    /**
     * Starts from the relay's current strategy, or a default one if it holds none; only the
     * combined stream rewrites it later.
     */
    var operatorStrategy = strategySubject.value ?: MonitorStrategy.InvestmentNetBuyNetSell()

    /**
     * Defaults to Buy, so combineLatest already has a side and emits as soon as the first volume
     * string arrives.
     */
    private val buyOrSell = BehaviorRelay.createDefault(MonitorStrategy.InvestmentNetBuyNetSell.BuyOrSellOver.Buy)

    val liveDataCheckedRadioId = MutableLiveData<Int>()

    val liveDataDescriptionText = MutableLiveData<String>()

    val liveDataInitVolume = MutableLiveData<Int>()

    fun updateOperator(checkedId: Int) {
        when (checkedId) {
            R.id.buy_over_radioButton -> {
                buyOrSell.accept(MonitorStrategy.InvestmentNetBuyNetSell.BuyOrSellOver.Buy)
            }
            R.id.sell_over_radioButton -> {
                buyOrSell.accept(MonitorStrategy.InvestmentNetBuyNetSell.BuyOrSellOver.Sell)
            }
        }
    }

    fun onVisible(totalSVolumeSubject: PublishSubject<String>) {
        val formatInfo = getContext().getString(R.string.strategy_investment_net_buy_sell_info)

        // A PublishSubject does not replay, so nothing is emitted until a volume string is sent
        // after subscription; repeated identical inputs are skipped.
        Observables.combineLatest(buyOrSell.distinctUntilChanged(),
                totalSVolumeSubject.distinctUntilChanged()) { over, volume ->
                    val stockVolume = if (volume.isEmpty()) 0
                    else volume.toIntOrNull() ?: operatorStrategy.quantity
                    operatorStrategy = operatorStrategy.copy(quantity = stockVolume, buyOrSellOver = over)

                    String.format(
                            formatInfo,
                            symbolName,
                            symbolCode,
                            over.description,
                            stockVolume.toSplitInThousand()
                    )
                }
                .subscribe {
                    liveDataDescriptionText.value = it
                }
                .addTo(disposables)

        // The BehaviorRelay replays its current value on subscribe, so the view is filled at once;
        // either stream may later overwrite the text, and the last write wins.
        strategySubject.subscribe {
            if (it.buyOrSellOver == MonitorStrategy.InvestmentNetBuyNetSell.BuyOrSellOver.Buy) {
                liveDataCheckedRadioId.value = R.id.buy_over_radioButton
            } else {
                liveDataCheckedRadioId.value = R.id.sell_over_radioButton
            }
            liveDataInitVolume.value = it.quantity

            liveDataDescriptionText.value = String.format(
                    formatInfo,
                    symbolName,
                    symbolCode,
                    it.buyOrSellOver.description,
                    it.quantity.toSplitInThousand()
            )
        }.addTo(disposables)
    }

    private fun getContext(): Context = getApplication<Application>()

    override fun onCleared() {
        super.onCleared()
        // clear leaves the container reusable, which a later onVisible relies on.
        disposables.clear()
    }

    fun onInVisible() {
        disposables.clear()
    }

}
