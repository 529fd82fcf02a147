/*
 * Drives the settings view for a main-force net-buy/net-sell strategy. The side picked through
 * updateOperator and the volume text from the subject given to onVisible are combined into an
 * updated operatorStrategy and a description string. Each value of strategySubject resets the
 * radio id, volume and description. Subscriptions live only from onVisible until onInVisible or
 * onCleared, so showing the view again needs a new onVisible call.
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

class StrategyMainForceViewModel(application: Application,
                                 val symbolCode: String,
                                 val symbolName: String,
                                 private val strategySubject: BehaviorRelay<MonitorStrategy.MainNetBuyNetSell>) : AndroidViewModel(application) {

    private val TAG = this::class.java.simpleName

    private var disposables: CompositeDisposable = CompositeDisposable()

    /**
     * Uses the relay's current value when present, else a default strategy; after that only the
     * combined stream replaces it.
     */
    var operatorStrategy = strategySubject.value ?: MonitorStrategy.MainNetBuyNetSell()

    /**
     * Starts at Buy, which lets combineLatest fire on the first volume string without waiting for
     * a radio change.
     */
    val buyOrSell = BehaviorRelay.createDefault(MonitorStrategy.MainNetBuyNetSell.BuyOrSellOver.Buy)

    val liveDataCheckedRadioId = MutableLiveData<Int>()

    val liveDataDescriptionText = MutableLiveData<String>()

    val liveDataVolume = MutableLiveData<Int>()

    /**
     * Any id other than the two radio buttons is ignored.
     */
    fun updateOperator(checkedId: Int) {
        when (checkedId) {
            R.id.buy_over_radioButton -> {
                buyOrSell.accept(MonitorStrategy.MainNetBuyNetSell.BuyOrSellOver.Buy)
            }
            R.id.sell_over_radioButton -> {
                buyOrSell.accept(MonitorStrategy.MainNetBuyNetSell.BuyOrSellOver.Sell)
            }
        }
    }

    fun onVisible(totalSVolumeSubject: PublishSubject<String>) {
        val formatInfo = getContext().getString(R.string.strategy_main_net_buy_sell_info)

        // Volume comes from a PublishSubject, so only strings sent after this subscription count;
        // distinctUntilChanged stops recomputing when the same side or text repeats.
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

        // Subscribing to the BehaviorRelay delivers its current value at once, so radio, volume
        // and text are set immediately; the later of the two streams decides the shown text.
        strategySubject
                .subscribe {
                    if (it.buyOrSellOver == MonitorStrategy.MainNetBuyNetSell.BuyOrSellOver.Buy) {
                        liveDataCheckedRadioId.value = R.id.buy_over_radioButton
                    } else {
                        liveDataCheckedRadioId.value = R.id.sell_over_radioButton
                    }
                    liveDataVolume.value = it.quantity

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
        disposables.clear()
    }

    /**
     * Clears both streams while hidden; onVisible must be called again to restart them.
     */
    fun onInVisible() {
        disposables.clear()
    }

}
