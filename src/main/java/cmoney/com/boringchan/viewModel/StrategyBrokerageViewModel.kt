/*
 * Keeps a shared brokerage net-buy/net-sell strategy, held in the strategySubject relay, in step
 * with a screen's inputs, and turns it into LiveData for display. User input arrives through
 * setBrokerage, updateBuyOrSell and the volume text subject given to onVisible. Each of these
 * writes a changed copy of the latest strategy back into the relay. onVisible subscribes to that
 * relay, fills in the brokerage name from the list loaded in init, mirrors the result into
 * operatorStrategy and publishes the radio id, volume, brokerage text and a formatted description.
 * The LiveData only changes between onVisible and onInVisible or onCleared, since both of those
 * drop the subscriptions.
 */
package cmoney.com.boringchan.viewModel

import android.app.Application
import android.content.Context

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import cmoney.com.boringchan.R
import cmoney.com.boringchan.model.api.BrokerageInfo
import cmoney.com.boringchan.model.api.MonitorStrategy
import cmoney.com.boringchan.repositories.DtnoRepository

import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject

import kotlinx.coroutines.launch

import org.koin.core.KoinComponent
import org.koin.core.get

class StrategyBrokerageViewModel(
    application: Application, val symbolCode: String, val symbolName: String, private val strategySubject: BehaviorRelay<MonitorStrategy.BrokerageNetBuyNetSell>
) : AndroidViewModel(application), KoinComponent {

    private val TAG = this.javaClass.simpleName
    private var disposables = CompositeDisposable()

    /**
     * Stays empty until the coroutine in init finishes, so until then the lookup in onVisible
     * finds no match and gives an empty brokerage name.
     */
    private val allBrokerages = mutableListOf<BrokerageInfo>()
    private val dtnoRepository: DtnoRepository = get()
    /**
     * Serves as the base for every update when the relay holds no value. While onVisible's
     * subscription runs, it also mirrors the latest quantity, side, brokerage id and name, and any
     * other fields keep their starting values.
     */
    var operatorStrategy: MonitorStrategy.BrokerageNetBuyNetSell

    private val buyOrSell: BehaviorRelay<MonitorStrategy.BrokerageNetBuyNetSell.BuyOrSellOver>
    private val brokerage: BehaviorRelay<BrokerageInfo>

    init {

        viewModelScope.launch {
            // Filled once per view model; the current strategy is emitted again after the load so
            // the mapping in onVisible can resolve the brokerage name.
            allBrokerages.addAll(dtnoRepository.getBrokerages())
            strategySubject.value?.let { strategySubject.accept(it) }
        }

        operatorStrategy = strategySubject.value ?: MonitorStrategy.BrokerageNetBuyNetSell()
        buyOrSell = BehaviorRelay.createDefault(MonitorStrategy.BrokerageNetBuyNetSell.BuyOrSellOver.Buy)
        // Created empty, so onVisible's brokerage subscriber does nothing until setBrokerage is
        // called. After that, each later onVisible replays the last chosen brokerage.
        brokerage = BehaviorRelay.create<BrokerageInfo>()
    }

    fun setBrokerage(brokerageInfo: BrokerageInfo) {
        this.brokerage.accept(brokerageInfo)
    }

    /**
     * Ids other than the two radio buttons are ignored. The side is also written into the relay,
     * so an active onVisible subscription refreshes the checked radio id and the description.
     */
    fun updateBuyOrSell(checkedId: Int) {
        when (checkedId) {
            R.id.buy_over_radioButton -> {
                buyOrSell.accept(MonitorStrategy.BrokerageNetBuyNetSell.BuyOrSellOver.Buy)
                // An empty relay falls back to operatorStrategy, as RxRelay would reject accepting null.
                strategySubject.accept((strategySubject.value ?: operatorStrategy).copy(buyOrSellOver = MonitorStrategy.BrokerageNetBuyNetSell.BuyOrSellOver.Buy))
            }
            R.id.sell_over_radioButton -> {
                buyOrSell.accept(MonitorStrategy.BrokerageNetBuyNetSell.BuyOrSellOver.Sell)
                strategySubject.accept((strategySubject.value ?: operatorStrategy).copy(buyOrSellOver = MonitorStrategy.BrokerageNetBuyNetSell.BuyOrSellOver.Sell))
            }
        }
    }

    val liveDataCheckedRadioId = MutableLiveData<Int>()
    val liveDataDescriptionText = MutableLiveData<String>()
    val liveDataVolumeView = MutableLiveData<Int>()
    val liveBrokerageInitText = MutableLiveData<String>()

    private fun getContext(): Context = getApplication<Application>()

    fun onVisible(
        totalSVolumeSubject: PublishSubject<String>
    ) {
        val formatInfo: String = getContext().getString(R.string.strategy_specific_broker_net_buy_sell_info)

        // Subscribed before the strategy relay, so a replayed brokerage updates the relay first,
        // and the strategy subscriber below receives that updated value when it subscribes.
        brokerage.subscribe {
            // A brokerage with name N and code C shows "N (C)"; an empty name shows no text at
            // all, even when a code is set.
            liveBrokerageInitText.value = if (it.name != "") {
                "${it.name} (${it.code})"
            } else {
                ""
            }
            // If the relay holds no strategy yet, value is null and the prepared operatorStrategy
            // is used as the base instead.
            strategySubject.accept((strategySubject.value ?: operatorStrategy).copy(brokerageId = it.code, brokerageName = it.name))
        }.addTo(disposables)

        // distinctUntilChanged drops a repeat of the previous text, so the same "1200" sent twice
        // sets quantity 1200 only once.
        totalSVolumeSubject.distinctUntilChanged().subscribe {
            // Blank text such as spaces leaves the quantity at its previous value.
            if (!it.isEmpty() && !it.isBlank()) {
                // toIntOrNull gives null on non-numeric or out-of-range text; such text is
                // skipped, since this subscriber has no error handler.
                it.toIntOrNull()?.let { quantity ->
                    strategySubject.accept((strategySubject.value ?: operatorStrategy).copy(quantity = quantity))
                }
            }
        }.addTo(disposables)

        // Resolve the brokerage name from the loaded brokerage list by its id
        strategySubject.map { strategy ->
            val info = allBrokerages.firstOrNull {
                it.code == strategy.brokerageId
            }
            // An id missing from the list, or any id before the list is loaded, gives an empty
            // name, which then renders as empty brokerage text below.
            strategy.copy(brokerageName = info?.name ?: "")
        }.subscribeOn(AndroidSchedulers.mainThread()).subscribe { strategy ->
            operatorStrategy = operatorStrategy.copy(
                quantity = strategy.quantity,
                buyOrSellOver = strategy.buyOrSellOver,
                brokerageId = strategy.brokerageId,
                brokerageName = strategy.brokerageName
            )
            // Any side other than Buy checks the sell radio button.
            if (strategy.buyOrSellOver == MonitorStrategy.BrokerageNetBuyNetSell.BuyOrSellOver.Buy) {
                liveDataCheckedRadioId.value = R.id.buy_over_radioButton
            } else {
                liveDataCheckedRadioId.value = R.id.sell_over_radioButton
            }
            liveDataVolumeView.value = strategy.quantity

            val text = if (strategy.brokerageName != "") {
                "${strategy.brokerageName} (${strategy.brokerageId})"
            } else {
                ""
            }
            liveBrokerageInitText.value = text

            // The format string receives five arguments in this order: symbol name, symbol code,
            // brokerage text, the side's description and the quantity.
            val description: String =
                String.format(
                    formatInfo, symbolName, symbolCode, text, strategy.buyOrSellOver.description, strategy.quantity
                )
            liveDataDescriptionText.value = description
        }.addTo(disposables)

    }

    override fun onCleared() {
        super.onCleared()
        // clear, unlike dispose, leaves the container usable, so a later onVisible can add new
        // subscriptions.
        disposables.clear()
    }

    fun onInVisible() {
        // Calling onVisible again without this would keep the earlier subscribers running
        // alongside the new ones.
        disposables.clear()
    }
}
