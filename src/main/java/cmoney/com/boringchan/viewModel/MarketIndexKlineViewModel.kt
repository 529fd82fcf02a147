/*
 * Loads K-line chart JSON for the index and period chosen in a parent MarketIndexMainViewModel,
 * then streams live one-point updates for that index. bindParentViewModel combines the parent's
 * index-type and chart-type relays. Each change clears both output subjects, raises the loading
 * flag, and takes history from an in-memory list or from BoringChanService. Day data is reshaped
 * into rows here; other chart types use the service's JSON as returned. After history arrives, the
 * pipeline follows the parent's live subject for the chosen index, and unBindParentViewModel drops
 * the subscription.
 */
package cmoney.com.boringchan.viewModel

import android.liqi.com.library.cmoney.client.model.MarketIndexInfo
import androidx.lifecycle.ViewModel
import cmoney.com.boringchan.network.BoringChanService
import cmoney.com.boringchan.utils.Enums
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.google.gson.Gson
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MarketIndexKlineViewModel : ViewModel() {

    //Data Storage
    private val historyChartDataStorage = mutableListOf<HistoryChartData>()

    //订阅列表
    private val dataSourceDisposables = CompositeDisposable()
    //固定周期更新KLine数据
    private val subjectChartData: BehaviorSubject<MarketIndexKlineViewModel.ChartData> = BehaviorSubject.create()
    /**
     * The empty-json ChartData sent on each switch is filtered out here, so it never reaches
     * observers. It only replaces the BehaviorSubject's cached value, so a late subscriber does
     * not replay the previous index's data.
     */
    val observableChartData: Observable<MarketIndexKlineViewModel.ChartData> = subjectChartData.filter { it.json.isNotEmpty() }
    //实时更新KLine数据
    private val subjectUpdateChartData: BehaviorSubject<MarketIndexKlineViewModel.ChartData> = BehaviorSubject.create()
    val observableUpdateChartData: Observable<MarketIndexKlineViewModel.ChartData> = subjectUpdateChartData.filter { it.json.isNotEmpty() }
    //是否正在加载KLine数据
    val relayIsLoading: BehaviorRelay<Boolean> = BehaviorRelay.createDefault(false)

    //副图
    var subChartCheckedIndex: Int = 0
    //主图 短均线 checked
    var isShortMaChecked: Boolean = true
    //主图 长均线 checked
    var isLongMaChecked: Boolean = false

    /**
     * 对接外部ViewModel，根据指数类型与K线周期加载并更新图表数据
     */
    fun bindParentViewModel(viewModel: MarketIndexMainViewModel) {
        /**
         * History data object，根据指定参数请求 指定 DATA
         */
        val historyDataChart: HISTORY_DATA_CHART = { kChartType, code ->
            if (kChartType == Enums.KChartType.DAY) BoringChanService.instance.getMarketIndexDayK(code)
                .map { value ->
                    when (value) {
                        is Result.Success -> {
                            // Dates are written as yyyyMMdd strings, the same format
                            // dealInstantChartData uses for live points.
                            val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.TAIWAN)
                            val json = value.value.map {
                                // Each row has 23 slots: date, open, high, low, close, an empty
                                // slot, amount, 13 empty slots, then the three investor fields at
                                // indices 20 to 22.
                                val st = arrayOf<String>(
                                    dateFormat.format(it.date),
                                    it.open,
                                    it.high,
                                    it.low,
                                    it.close,
                                    "",
                                    it.amount,
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    it.foreign_investor_net_buy_sell,
                                    it.foreign_investor_open_interest,
                                    it.retail_investors_open_interest_MTX,
                                )
                                // Rows become lists, so Gson writes the whole result as
                                // {"Data":[[...],[...]]}.
                                st.toMutableList()
                            }
                            //组装K线数据 JSON
                            val chartJson = "{\"Data\":" + Gson().toJson(json) + "}"
                            // A failed request is passed on as a Failure, and the subscriber resets
                            // the relay loading flag for it.
                            Result.of<String, FuelError> { chartJson }
                        }

                        is Result.Failure -> Result.error(value.error)
                    }
                } else BoringChanService.instance.getIndexWeekKChart(code)
        }

        // distinctUntilChanged keeps a repeated value from the parent from clearing and reloading
        // the same chart.
        val chartType = viewModel.relayChartType.distinctUntilChanged()
        val indexType = viewModel.relayMarketIndexType.distinctUntilChanged()
        // combineLatest emits nothing until both relays have emitted once. Each emission builds a
        // new inner Observable, which the switchMap at the end subscribes to.
        val observable = Observables.combineLatest(indexType, chartType) { _indexType, _chartType ->
                //清空K线更新容器
                this.subjectChartData.onNext(MarketIndexKlineViewModel.ChartData("", true))
                this.subjectUpdateChartData.onNext(MarketIndexKlineViewModel.ChartData("", true))
                //loading icon part
                this.relayIsLoading.accept(true)
                // Any index type other than TAIEX maps to "TWC00".
                val code = if (_indexType == MarketIndexMainViewModel.IndexType.TAIEX) "TWA00" else "TWC00"
                //首先从现存数据中取，为空时重新获取
                val historyChartData = this.historyChartDataStorage.firstOrNull { it.chartType == _chartType && it.code == code }
                val dataChart: Observable<Result<String, FuelError>> = if (historyChartData == null) {
                    //init history data and return
                    historyDataChart(_chartType, code)
                } else {
                    // A cache hit emits the stored JSON at once as a Success, without a network
                    // call.
                    Observable.just(Result.of<String, FuelError> { historyChartData.json })
                }
                dataChart
                    .doOnNext {
                        // Success publishes the JSON with isReset true, so observers replace the
                        // whole chart.
                        it.success { json ->
                            //update k-chart data container
                            this.subjectChartData.onNext(MarketIndexKlineViewModel.ChartData(json, true))
                            //loading icon part
                            this.relayIsLoading.accept(false)
                            //cache pull request data
                            historyChartDataStorage.add(HistoryChartData(_chartType, code, json))
                        }
                        // On failure nothing is published, so the chart stays at the empty state
                        // set above.
                        it.failure {
                            //loading icon part
                            this.relayIsLoading.accept(false)
                        }
                    }
                    .switchMap {
                        val isTAIEX = _indexType == MarketIndexMainViewModel.IndexType.TAIEX
                        if (isTAIEX) viewModel.subjectTAIEX else viewModel.subjectOTCIndex
                    }.observeOn(AndroidSchedulers.mainThread())
                    .doOnNext { marketIndexDetail ->
                        val json = dealInstantChartData(marketIndexDetail)
                        // A null result means the tick carried no chart point, and it is skipped.
                        if (json != null) {
                            this.subjectUpdateChartData.onNext(MarketIndexKlineViewModel.ChartData(json, false))
                        }
                    }
            }.switchMap { it }
            .subscribe()
        // Each bindParentViewModel call adds another subscription to this composite.
        observable.addTo(dataSourceDisposables)
    }

    //处理实时数据
    private fun dealInstantChartData(marketIndexDetail: MarketIndexInfo): String? {
        // Only the first value of chartDataMap is read, and only for its timestamp. The prices
        // come from the MarketIndexInfo fields.
        val source = marketIndexDetail.chartDataMap.values.firstOrNull()
        return if (source == null) null else {
            // 取数据点的时间
            val date = Date(source.time * 1000)
            val format = SimpleDateFormat("yyyyMMdd", Locale.TAIWAN).format(date)
            // Builds one row in the same {"Data":[[...]]} shape as the history JSON. It holds
            // date, open, high, low, deal price and upDownRatio, followed by empty padding.
            val built = "\"Data\":[[\"" + format + "\",\"" +
                    marketIndexDetail.openPrice + "\",\"" + marketIndexDetail.highPrice + "\",\"" + marketIndexDetail.lowPrice + "\",\"" +
                    marketIndexDetail.dealPrice + "\",\"" + marketIndexDetail.upDownRatio +
                    "\",\"\",\"\",\"\",\"\",\"\",\"\",\"\",\"\",\"\",\"\",\"\",\"\",\"\",\"\",\"\"]]"
            return "{" + built + "}"
        }
    }

    /**
     * 解除与外部ViewModel的绑定，清除订阅
     */
    fun unBindParentViewModel() {
        // clear() disposes all the subscriptions but leaves the composite usable, so
        // bindParentViewModel can be called again afterwards.
        dataSourceDisposables.clear()
    }

    /**
     * Carries the chart JSON to observers. Empty json marks a reset placeholder, which both public
     * observables filter out.
     */
    data class ChartData(
        val json: String,
        //为真时重置整段K线数据，为假时只更新单个数据点
        val isReset: Boolean
    )

    /**
     * An entry in the in-memory history cache, keyed by chartType and code and holding the JSON
     * built for them.
     */
    data class HistoryChartData(
        val chartType: Enums.KChartType,
        val code: String,
        val json: String
    )
}
