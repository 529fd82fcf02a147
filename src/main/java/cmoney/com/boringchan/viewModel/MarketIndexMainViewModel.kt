/*
 * Feeds the index page from two behavior subjects, one per index, which the polling subscription
 * fills while the page is visible. The init chain switches on the selected index type and maps the
 * chosen subject's latest and later quotes into a MainState on relayMainState. Because
 * BehaviorSubject replays its last value, switching the type re-emits the other index's last quote
 * at once. onVisible sets relayIsLoading, and the first poll or onInVisible clears it. The
 * subjects outlive hiding, so quotes stay cached across visits.
 */
package cmoney.com.boringchan.viewModel

import android.liqi.com.library.cmoney.client.model.MarketIndexInfo
import android.liqi.com.library.cmoney.client.service.MarketIndexIPollingService
import android.liqi.com.library.extension.toDecimalFormat
import cmoney.com.boringchan.utils.Constant
import cmoney.com.boringchan.utils.Enums
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import java.text.DecimalFormat

/**
 * Shared by the market index page and its trend and K-line charts: the index shown (TAIEX or the
 * OTC index), the K-line period, and the quotes of both indexes, polled together only while the
 * page is visible, so switching the index shows the other one at once.
 */
class MarketIndexMainViewModel : BaseViewModel() {

    enum class IndexType {
        TAIEX, OTC_INDEX
    }

    /**
     * A new instance is built for each quote, so an emitted state is never changed afterwards by
     * this class.
     */
    class MainState {
        var price: String = ""
        var ratioUpDownTitle: String = ""
        var ratioUpDownState: Enums.RatioUpDownState = Enums.RatioUpDownState.UNCHANGED
    }

    val relayMarketIndexType: BehaviorRelay<IndexType> = BehaviorRelay.createDefault(IndexType.TAIEX)

    /**
     * Reading falls back to TAIEX only if the relay has no value, which createDefault rules out;
     * writing goes through the relay and so into the init chain.
     */
    var indexType: IndexType
        get() = relayMarketIndexType.value ?: IndexType.TAIEX
        set(value) = relayMarketIndexType.accept(value)

    /** The K-line period; the day chart until a period is picked. */
    val relayChartType: BehaviorRelay<Enums.KChartType> = BehaviorRelay.createDefault(Enums.KChartType.DAY)

    /** True from the page showing until the first quotes of the index arrive. */
    val relayIsLoading: BehaviorRelay<Boolean> = BehaviorRelay.createDefault(false)

    /** The shown index's price and change. */
    val relayMainState: BehaviorRelay<MainState> = BehaviorRelay.create()

    val subjectTAIEX: BehaviorSubject<MarketIndexInfo> = BehaviorSubject.create()
    val subjectOTCIndex: BehaviorSubject<MarketIndexInfo> = BehaviorSubject.create()

    private val pollingDisposables = CompositeDisposable()

    init {
        // switchMap drops the other index's stream, so only the shown index fills the state.
        relayMarketIndexType
            .switchMap { if (it == IndexType.TAIEX) subjectTAIEX else subjectOTCIndex }
            .subscribe { relayMainState.accept(toMainState(it)) }
            .addTo(disposable)
    }

    fun changeIndexType(type: IndexType) {
        // Skips the write for the same type, so switchMap does not resubscribe and re-emit the
        // same state.
        if (indexType != type) {
            indexType = type
        }
    }

    fun onVisible() {
        pollingDisposables.clear()
        val subject = if (indexType == IndexType.TAIEX) subjectTAIEX else subjectOTCIndex
        // Loading shows only when the shown index has no cached quote yet, e.g. it is false on a
        // return visit.
        relayIsLoading.accept(!subject.hasValue())
        MarketIndexIPollingService.instance
            .connectChannel(listOf(Constant.TAIEX_CODE, Constant.OTC_INDEX_CODE))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { indexMap ->
                indexMap[Constant.TAIEX_CODE]?.let { subjectTAIEX.onNext(it) }
                indexMap[Constant.OTC_INDEX_CODE]?.let { subjectOTCIndex.onNext(it) }
                // Any poll result ends loading, even one that lacks both indexes.
                relayIsLoading.accept(false)
            }
            .addTo(pollingDisposables)
    }

    fun onInVisible() {
        pollingDisposables.clear()
        relayIsLoading.accept(false)
    }

    /**
     * e.g. price "17000.00" and title "120.5(0.71%)"; the change in percent is of the reference
     * (previous close) index.
     */
    private fun toMainState(info: MarketIndexInfo): MainState {
        // Guards against a zero reference price; e.g. a change of 120.5 on a reference of 17000
        // gives about 0.709, formatted as 0.71.
        val ratio = if (info.refPrice != 0.0) info.upDownRatio / info.refPrice * 100 else 0.0
        return MainState().apply {
            price = DecimalFormat("##0.00").format(info.dealPrice)
            ratioUpDownTitle = "${info.upDownRatio.toString().toDecimalFormat("###.##")}" +
                "(${ratio.toString().toDecimalFormat("###.##")}%)"
            ratioUpDownState = when {
                info.upDownRatio > 0 -> Enums.RatioUpDownState.UP
                info.upDownRatio < 0 -> Enums.RatioUpDownState.DOWN
                else -> Enums.RatioUpDownState.UNCHANGED
            }
        }
    }

    override fun onCleared() {
        pollingDisposables.clear()
        super.onCleared()
    }
}
