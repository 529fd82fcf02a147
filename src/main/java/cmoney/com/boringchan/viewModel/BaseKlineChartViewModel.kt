/*
 * Loads candlestick chart JSON for the selected target and chart type and publishes it on
 * subjectChartData. For day charts it also publishes a one-bar JSON on subjectInstantChartData and
 * rebuilds that bar from live detail and ticks. A combineLatest over chart type, target ID and the
 * recover flag restarts loading on each change, and switchMap drops the previous request. The
 * sub-chart tab index and tech-line status are stored per chart type through
 * SharedPreferenceManager. Nothing loads until setCurrentTargetID has been called.
 */
package cmoney.com.boringchan.viewModel

import android.liqi.com.library.cmoney.client.model.SymbolStockDetail
import android.liqi.com.library.cmoney.client.service.StockDetailService
import android.util.Log

import androidx.lifecycle.viewModelScope

import cmoney.com.boringchan.model.BoringChanSymbol
import cmoney.com.boringchan.network.BoringChanService
import cmoney.com.boringchan.utility.SharedPreferenceManager
import cmoney.com.boringchan.utils.Enums.KChartType
import android.liqi.com.library.finance.service.SymbolService
import cmoney.com.boringchan.utils.TechStatus

import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.launch

class BaseKlineChartViewModel : BaseViewModel() {

    private val sharedPreferenceManager = SharedPreferenceManager.instance

    /**
     * Re-read on every access, keyed by the current chart type and falling back to DAY, so it
     * always matches the type that is selected.
     */
    private val stockDetailConfig get() = sharedPreferenceManager.getStockDetailPageConfig(relayChartType.value ?: KChartType.DAY)

    /**
     * Replays the last value to late subscribers; isReset is true here because each value is a
     * full history JSON.
     */
    val subjectChartData = BehaviorSubject.create<ChartData>()

    /**
     * Each new connection first emits an empty json, then the merged latest bar, then one bar per
     * tick.
     */
    val subjectInstantChartData = BehaviorSubject.create<ChartData>()

    val relayIsLoading = BehaviorRelay.createDefault(false)

    /**
     * Has no default, so combineLatest in init waits for the first ID before it loads anything.
     */
    val relayCurrentTargetID = BehaviorRelay.create<String>()

    val relayIsVisible = BehaviorRelay.createDefault(false)

    val relayChartType = BehaviorRelay.createDefault(KChartType.DAY)

    private val relayIsRecoverKChartCheck = BehaviorRelay.createDefault(false)

    private val connectedDisposable = CompositeDisposable()

    var isRecoverKCheck: Boolean = false

    private var isTempBooleanCheck: Boolean = false

    private var isTempLongMaCheck: Boolean = false

    private var isTempShortMaCheck: Boolean = false

    /**
     * Last index applied through the setter; a set with the same value is skipped.
     */
    private var subChartCheckedIndex: Int = 0

    var subChartIndex: Int
        get() {
            // Reads from storage for the current chart type, so switching type can return a
            // different index; it is 0 when the type is null.
            return relayChartType.value?.let { sharedPreferenceManager.getStockDetailPageConfig(it).kLineSubTabIndex } ?: 0
        }
        set(index) {
            if (subChartCheckedIndex != index) {
                viewModelScope.launch {
                    subChartCheckedIndex = index
                    // copy keeps the other stored fields and replaces only the tab index.
                    relayChartType.value?.let { sharedPreferenceManager.setStockDetailPageConfig(it, stockDetailConfig.copy(kLineSubTabIndex = index)) }
                }
            }
        }

    var techLineStatus: TechStatus
        get() = relayChartType.value?.let { sharedPreferenceManager.getStockDetailPageConfig(it).techStatus } ?: TechStatus(false, false, false)
        set(techStatus) {
            viewModelScope.launch {
                isTempBooleanCheck = techStatus.isBooleanChecked
                isTempShortMaCheck = techStatus.isShortMaChecked
                isTempLongMaCheck = techStatus.isLongMaChecked
                relayChartType.value?.let { sharedPreferenceManager.setStockDetailPageConfig(it, stockDetailConfig.copy(techStatus = techStatus)) }
            }
        }

    /**
     * The flag is passed through distinctUntilChanged below, so sending the same value twice does
     * not reload.
     */
    fun checkRecoverK(isCheck: Boolean) {
        relayIsRecoverKChartCheck.accept(isCheck)
    }

    /**
     * relayChartType starts as DAY, so these fields are seeded from the DAY config.
     */
    init {
        // 初始化狀態
        isTempBooleanCheck = stockDetailConfig.techStatus.isBooleanChecked
        isTempLongMaCheck = stockDetailConfig.techStatus.isLongMaChecked
        isTempShortMaCheck = stockDetailConfig.techStatus.isShortMaChecked
        subChartCheckedIndex = stockDetailConfig.kLineSubTabIndex

        val subjectDetail = BehaviorSubject.create<SymbolStockDetail>()
        StockDetailService.instance.instantDataChannel.subscribe {
            Log.d(TAG, "subscribe on K線")
            subjectDetail.onNext(it)
        }.addTo(disposable)

        // Every call merges its own history string with each later tick from this symbol. The tick
        // subscription is kept in connectedDisposable, so the next reload ends it.
        val connectInstantData = { symbol: BoringChanSymbol, symbolStockDetail: SymbolStockDetail, historyData: String ->
            val latestKChartData = dealInstantChartData(symbolStockDetail, historyData)
            subjectInstantChartData.onNext(ChartData("", isReset = false))
            latestKChartData?.let {
                subjectInstantChartData.onNext(ChartData(it, isReset = false))
            }
            // 收到即時 TICK 後，把資料 merge 上去
            symbol.tickUpdateSubject.subscribe {
                val latestKChartData2 = dealInstantChartData(it, historyData)
                latestKChartData2?.let {
                    subjectInstantChartData.onNext(ChartData(it, isReset = false))
                }
            }.addTo(connectedDisposable)
        }

        // 每當 chart type 改變，或是 symbol 改變, 都進來載入 chart(daily/week)
        Observables.combineLatest(
            relayChartType,
            relayCurrentTargetID,
            relayIsRecoverKChartCheck.distinctUntilChanged(),
        ) { chartType, targetId, isRecover ->
            connectedDisposable.clear()
            // Reset to false only when the inner request emits.
            relayIsLoading.accept(true)
            if (chartType == KChartType.DAY) {
                // If the cast fails, the symbol is null and no live merging is connected; only the
                // history is emitted.
                val symbol = SymbolService.getSymbol(targetId) as? BoringChanSymbol
                // The detail request starts only after the history arrives, and switchMap drops it
                // if newer history comes first.
                BoringChanService.instance.getKChart(if (isRecover) KChartType.RECOVER_DAY_K else KChartType.DAY, targetId).switchMap { historyData ->
                    StockDetailService.instance.getDetail(targetId).map { resultStockDetail ->
                        historyData.success { text ->
                            resultStockDetail.success { stockDetail ->
                                symbol?.let { connectInstantData(it, stockDetail, text) }
                                // Emitted after connectInstantData, so the instant bar can arrive
                                // before the full history.
                                subjectChartData.onNext(ChartData(text, isReset = true))
                            }
                            // A failed detail still shows the history. A failed history emits
                            // nothing, but map still emits, so loading still clears.
                            resultStockDetail.failure {
                                subjectChartData.onNext(ChartData(text, isReset = true))
                            }
                        }
                    }
                }
            } else {
                // week
                connectedDisposable.clear()
                // Weekly charts have no live merging; only the history result is emitted.
                if (isRecover) {
                    // 還原 K 線
                    BoringChanService.instance.getKChart(KChartType.RECOVER_WEE_K, targetId).doOnNext {
                        it.success { data -> subjectChartData.onNext(ChartData(data, isReset = true)) }
                    }
                } else {
                    // 未還原
                    BoringChanService.instance.getKChart(KChartType.WEEK, targetId).doOnNext {
                        it.success { data ->
                            Log.d(TAG, "BoringChanServiceWEEK string $data")
                            subjectChartData.onNext(ChartData(data, isReset = true))
                        }
                    }
                }
            }
        }.switchMap {
            // Each element is the request built above; switching disposes the previous request
            // when a new combination arrives.
            it
        }.subscribe {
            relayIsLoading.accept(false)
        }.addTo(disposable)
    }

    fun setChartType(chartType: KChartType) {
        relayChartType.accept(chartType)
    }

    fun setCurrentTargetID(id: String) {
        relayCurrentTargetID.accept(id)
    }

    override fun onCleared() {
        // Stops any tick subscription still running for the current symbol.
        connectedDisposable.dispose()
        super.onCleared()
    }

    /**
     * Takes the first row of "Data" in the history; its first cell is compared with the symbol
     * time formatted as yyyyMMdd. If they match, that row is returned alone as {"Data":[row]}.
     * Otherwise a new row is built from the symbol's price fields and padded with empty strings.
     * The result is null when the input is null, when the time is null, or when parsing throws,
     * for example when "Data" is empty.
     */
    private fun dealInstantChartData(symbolStockDetail: BoringChanSymbol?, historyData: String): String? {
        if (symbolStockDetail != null) {
            try {
                val latestHistoryKJSON = Gson().fromJson(historyData, JsonElement::class.java)
                val latestHistoryKJSONArray = latestHistoryKJSON.asJsonObject.getAsJsonArray("Data")[0].asJsonArray
                val latestKDate = latestHistoryKJSONArray[0].asString

                // convert from date milliseconds to date string
                val todayDateString = SimpleDateFormat("yyyyMMdd", Locale.TAIWAN).format(Date(symbolStockDetail.time?.time ?: return null))

                val d = if (latestKDate == todayDateString) {
                    "\"Data\":[${Gson().toJson(latestHistoryKJSONArray)}]"
                } else {
                    "\"Data\":[[\"$todayDateString\",\"${symbolStockDetail.open}\",\"${symbolStockDetail.high}\",\"${symbolStockDetail.low}\",\"${symbolStockDetail.price}\",\"${symbolStockDetail.updownRatio}\",\"${symbolStockDetail.totalVolume_2}\",\"\",\"\",\"\",\"\",\"\",\"\",\"\",\"\",\"\",\"\",\"\",\"\",\"\"]]"
                }
                return "{$d}"
            } catch (e: Exception) {
                return null
            }
        } else {
            return null
        }
    }

    /**
     * Same merge as above, but the date comes from the first chart point. Its time is scaled by
     * 1000 before formatting, so it is read as seconds. An empty chart list or a null time throws,
     * and the catch turns that into null.
     */
    private fun dealInstantChartData(symbolStockDetail: SymbolStockDetail?, historyData: String): String? {
        if (symbolStockDetail != null) {
            try {
                val latestHistoryKJSON = Gson().fromJson(historyData, JsonElement::class.java)
                val latestHistoryKJSONArray = latestHistoryKJSON.asJsonObject.getAsJsonArray("Data")[0].asJsonArray
                val latestKDate = latestHistoryKJSONArray[0].asString
                // convert from date milliseconds to date string
                val todayDateString = SimpleDateFormat("yyyyMMdd", Locale.TAIWAN).format(Date(symbolStockDetail.getChartData().first().time!!.toLong() * 1000))

                val d = if (latestKDate == todayDateString) {
                    "\"Data\":[${Gson().toJson(latestHistoryKJSONArray)}]"
                } else {
                    "\"Data\":[[\"$todayDateString\",\"${symbolStockDetail.open}\",\"${symbolStockDetail.high}\",\"${symbolStockDetail.low}\",\"${symbolStockDetail.price}\",\"${symbolStockDetail.updownRatio}\",\"${symbolStockDetail.totalVolume_2}\",\"\",\"\",\"\",\"\",\"\",\"\",\"\",\"\",\"\",\"\",\"\",\"\",\"\"]]"
                }
                return "{$d}"
            } catch (e: Exception) {
                return null
            }
        } else {
            return null
        }
    }

    /**
     * isReset tells a consumer whether json is a full history (true) or one bar to merge (false).
     */
    data class ChartData(val json: String, val isReset: Boolean)
}
