/*
 * Holds the index ticker's LiveData, fed by one polling subscription for each visible spell.
 * onVisible clears any earlier subscription and connects to both index codes; onInVisible and
 * onCleared drop it. Each poll result is observed on the main thread, so values are set directly,
 * and both index changes and the joined market-info line are updated together. The article
 * redirect is a separate flag that callers set and reset.
 */
package cmoney.com.boringchan.viewModel

import android.app.Application
import android.liqi.com.library.cmoney.client.model.MarketIndexInfo
import android.liqi.com.library.cmoney.client.service.MarketIndexIPollingService

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import cmoney.com.boringchan.utils.Constant

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import java.text.DecimalFormat

/**
 * Shared by MainFragment and its pick tabs: the TAIEX/OTC index change and the market-info text
 * of the index ticker, polled only while MainFragment is visible, and the one-shot request to open
 * the community article page.
 */
class MainFragmentViewModel(application: Application) : AndroidViewModel(application) {

    private val disposables = CompositeDisposable()

    private val _twa00Change = MutableLiveData<Double>()
    val twa00Change: LiveData<Double> = _twa00Change

    private val _twc00Change = MutableLiveData<Double>()
    val twc00Change: LiveData<Double> = _twc00Change

    private val _marketInfo = MutableLiveData<String>()
    val marketInfo: LiveData<String> = _marketInfo

    private val _redirectToArticle = MutableLiveData<Boolean>()
    val redirectToArticle: LiveData<Boolean> = _redirectToArticle

    /**
     * Posted, so it may be called from any thread; the observer opens the article page and sets it
     * back to false.
     */
    fun setRedirectToArticle(redirect: Boolean) {
        _redirectToArticle.postValue(redirect)
    }

    fun onVisible() {
        // Clearing first keeps a repeated onVisible from leaving two polls running.
        disposables.clear()
        MarketIndexIPollingService.instance
            .connectChannel(listOf(Constant.TAIEX_CODE, Constant.OTC_INDEX_CODE))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { indexMap ->
                val taiex = indexMap[Constant.TAIEX_CODE]
                val otcIndex = indexMap[Constant.OTC_INDEX_CODE]
                // An index missing from the map keeps its last change value.
                taiex?.let { _twa00Change.value = it.upDownRatio }
                otcIndex?.let { _twc00Change.value = it.upDownRatio }
                // Missing indexes are left out of the line, e.g. only the OTC part shows when the
                // TAIEX entry is absent; with both absent the text becomes empty.
                _marketInfo.value = listOfNotNull(
                    taiex?.let { toMarketInfo("加權", it) },
                    otcIndex?.let { toMarketInfo("櫃買", it) }
                ).joinToString("    ")
            }
            .addTo(disposables)
    }

    fun onInVisible() {
        disposables.clear()
    }

    /**
     * e.g. "加權 17000.00 +120.50 成交 2345.67億 上漲 500 下跌 300"; the deal value is in 億 (10^8).
     */
    private fun toMarketInfo(name: String, info: MarketIndexInfo): String {
        val decimalFormat = DecimalFormat("##0.00")
        // The plus sign is added only for positive changes; negative ones carry DecimalFormat's
        // minus and zero has no sign.
        val change = (if (info.upDownRatio > 0) "+" else "") + decimalFormat.format(info.upDownRatio)
        return "$name ${decimalFormat.format(info.dealPrice)} $change " +
            "成交 ${decimalFormat.format(info.totalVolume / 100000000.0)}億 " +
            "上漲 ${info.upQty} 下跌 ${info.downQty}"
    }

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }
}
