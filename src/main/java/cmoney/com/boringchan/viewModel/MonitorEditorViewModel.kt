/*
 * Backs the editor for a monitoring strategy on one symbol, keeping one editable strategy object
 * per scope and publishing the selected one through strategySubject. On construction it fetches a
 * tick, takes the deal price (or the reference price when that is not positive) and writes it into
 * the cached strategies. loadStrategy waits until that tick request completes, then publishes a
 * strategy loaded from BoringChanService or the default Price strategy. saveStrategy sends the
 * strategy as an add or a modify according to editType. Every subscription made here is added to
 * disposable.
 */
package cmoney.com.boringchan.viewModel

import android.liqi.com.library.cmoney.client.service.MobileService
import cmoney.com.boringchan.model.api.ApiResult
import cmoney.com.boringchan.model.api.MonitorStrategy
import cmoney.com.boringchan.network.BoringChanService
import cmoney.com.boringchan.service.AnalyticService
import android.liqi.com.library.finance.service.SymbolService
import cmoney.com.boringchan.view.monitor.MonitorEditType
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.success
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import io.reactivex.rxkotlin.addTo

class MonitorEditorViewModel(
    private val symbolCode: String,
    private val editType: MonitorEditType
) : BaseViewModel() {

    /**
     * Stays 0.0 until the tick arrives, and also when neither the deal price nor the reference
     * price parses as a number.
     */
    private var currentPrice: Double = 0.0

    /**
     * Evaluated once on first access; a known symbol gives its name with the code in parentheses,
     * an unknown one gives the bare code.
     */
    val symbolName: String by lazy {
        SymbolService.getSymbol(symbolCode)?.name?.let { "$it($symbolCode)" } ?: symbolCode
    }

    /**
     * Gets the default strategy's name as soon as init subscribes, because BehaviorRelay replays
     * its current value to new subscribers.
     */
    val strategyNameSubject: BehaviorRelay<String> = BehaviorRelay.createDefault("")

    /**
     * When init subscribes, this default Price instance is replayed and replaces the Price entry
     * built in mStrategies.
     */
    val strategySubject: BehaviorRelay<MonitorStrategy> = BehaviorRelay.createDefault(MonitorStrategy.Price())
    val currentStrategyScope: MonitorStrategy.Scope
        get() = strategySubject.value?.scope ?: MonitorStrategy.Scope.Price
    /**
     * One instance per scope, so edits made under one scope survive switching away with change and
     * back again.
     */
    private val mStrategies: MutableMap<MonitorStrategy.Scope, MonitorStrategy> = mutableMapOf(
        MonitorStrategy.Scope.Price to MonitorStrategy.Price(),
        MonitorStrategy.Scope.ReachTarget to MonitorStrategy.ReachTarget(),
        MonitorStrategy.Scope.AvgLine to MonitorStrategy.AvgLine(),
        MonitorStrategy.Scope.Level to MonitorStrategy.Level(),
        MonitorStrategy.Scope.Moving to MonitorStrategy.Moving(),
        MonitorStrategy.Scope.DealQuantity to MonitorStrategy.DealQuantity(),
        MonitorStrategy.Scope.BidPrice to MonitorStrategy.BidPrice(),
        MonitorStrategy.Scope.AskPrice to MonitorStrategy.AskPrice(),
        MonitorStrategy.Scope.TotalPrice to MonitorStrategy.TotalPrice(),
        MonitorStrategy.Scope.BreakHighestOrLowest to MonitorStrategy.BreakHighestOrLowest(),
        MonitorStrategy.Scope.MainNetBuyNetSell to MonitorStrategy.MainNetBuyNetSell(),
        MonitorStrategy.Scope.ForeignNetBuyNetSell to MonitorStrategy.ForeignNetBuyNetSell(),
        MonitorStrategy.Scope.InvestmentNetBuyNetSell to MonitorStrategy.InvestmentNetBuyNetSell(),
        MonitorStrategy.Scope.DealerNetBuyNetSell to MonitorStrategy.DealerNetBuyNetSell(),
        MonitorStrategy.Scope.BrokerageNetBuyNetSell to MonitorStrategy.BrokerageNetBuyNetSell()
    )

    /**
     * Set only when the tick stream completes; if that stream errors this stays false and
     * loadStrategy never publishes anything.
     */
    private val isPriceLoaded: BehaviorRelay<Boolean> = BehaviorRelay.createDefault(false)

    init {
        strategySubject.subscribe {
            it?.apply {
                strategyNameSubject.accept(scope.strategyName)
                val strategyId = scope.strategyId
                // Only scopes already in the map are overwritten, so the key set never changes and
                // a published strategy becomes the cached one for its scope.
                mStrategies[scope]?.let {
                    mStrategies[scope] = this
                }
            }
        }.addTo(disposable)

        MobileService.getInstance()
            .getSimpleTicks(arrayListOf(symbolCode), arrayListOf("0"))
            .doOnComplete {
                isPriceLoaded.accept(true)
            }.subscribe {
                it.success { result ->
                    result.ticks.firstOrNull()?.let { tick ->
                        currentPrice = tick.dealPrice.toDoubleOrNull() ?: 0.0
                        // For example, a dealPrice of "" parses to null and gives 0.0, so a
                        // refPrice of "101.5" is used instead.
                        if (currentPrice <= 0) {
                            currentPrice = tick.refPrice.toDoubleOrNull() ?: 0.0
                        }
                        // Runs over every cached strategy, but updateToCurrentPrice changes only
                        // Price and ReachTarget.
                        mStrategies.values.forEach {
                            updateToCurrentPrice(it, currentPrice)
                        }
                    }
                }
            }.addTo(disposable)
    }

    /**
     * An unknown scope is ignored; a known one re-publishes the cached instance, including any
     * earlier edits.
     */
    fun change(scope: MonitorStrategy.Scope) {
        mStrategies[scope]?.let {
            strategySubject.accept(it)
        }
    }

    fun loadStrategy() {
        // The map is built with a Price entry and the subscription only replaces existing keys, so
        // this lookup finds a value.
        val defaultStrategy = mStrategies[MonitorStrategy.Scope.Price]!!
        val dataObservable: Observable<Result<MonitorStrategy, FuelError>> = when (editType) {
            is MonitorEditType.Add -> {
                // 先查詢是否此清單目前已經有監控了
                val monitor =
                    BoringChanService.instance.subjectMonitors.value!!.filter { monitor -> monitor.commKey == symbolCode }
                        .sortedByDescending { monitor -> monitor.conditionId }.firstOrNull()
                // The candidate is the monitor for this symbol with the highest conditionId; with
                // none the default strategy is used.
                if (monitor == null) {
                    Observable.just(Result.of { defaultStrategy })
                } else {
                    // 如果有則先載入之前的策略
                    BoringChanService.instance.getMonitorDetail(
                        monitor.conditionId,
                        monitor.strategyId
                    ).map {
                        when (it) {
                            is Result.Success -> {
                                val data = it.value
                                // This mapping runs only after isPriceLoaded is true, so
                                // currentPrice already holds the fetched price when it overwrites
                                // the stored one.
                                updateToCurrentPrice(data.strategy, currentPrice)
                                Result.of { data.strategy }
                            }
                            is Result.Failure -> {
                                val error = it.error
                                // On failure the default Price strategy is published instead.
                                Result.of { defaultStrategy }
                            }
                        }
                    }
                }
            }
            is MonitorEditType.Modify -> {
                BoringChanService.instance.getMonitorDetail(
                    editType.conditionId,
                    editType.strategyId
                )
                    .map {
                        when (it) {
                            is Result.Success -> {
                                val data = it.value
                                // Unlike the Add path, a strategy loaded for editing keeps the
                                // price it was stored with.
                                Result.of { data.strategy }
                            }
                            is Result.Failure -> {
                                val error = it.error
                                Result.of { defaultStrategy }
                            }
                        }
                    }
            }
        }

        // 載入狀態
        isPriceLoaded.filter {
            // BehaviorRelay replays its latest value, so if the price has already loaded this
            // passes at once; otherwise it waits.
            it == true
        }.flatMap {
            dataObservable
        }.subscribe {
            it.success { s ->
                when (editType) {
                    is MonitorEditType.Add -> {
                        // Publishing goes through strategySubject, which also updates the name and
                        // the cached entry for the loaded scope.
                        strategySubject.accept(s)
                    }
                    is MonitorEditType.Modify -> {
                        strategySubject.accept(s)
                    }
                }
            }
        }.addTo(disposable)
    }

    fun saveStrategy(strategy: MonitorStrategy): Observable<ApiResult> {
        // The analytics event is recorded before the request is made, whatever the request's
        // outcome.
        AnalyticService.recordMonitorStrategy(symbolCode, strategy)
        return when (editType) {
            MonitorEditType.Add -> {
                BoringChanService.instance.addMonitor(strategy, symbolCode)
            }
            is MonitorEditType.Modify -> {
                BoringChanService.instance.modifyMonitor(
                    editType.conditionId,
                    strategy,
                    symbolCode
                )
            }
        }
    }

    /**
     * 更新成最新的股價
     */
    private fun updateToCurrentPrice(strategy: MonitorStrategy, price: Double) {
        // Other strategy types carry no current price here and are left unchanged.
        when (strategy) {
            is MonitorStrategy.Price -> {
                strategy.dealPrice = price
            }
            is MonitorStrategy.ReachTarget -> {
                strategy.dealPrice = price
            }
            else -> Unit
        }
    }
}
