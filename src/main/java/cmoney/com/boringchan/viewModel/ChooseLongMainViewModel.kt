/*
 * Builds the long-side stock list: each time the long condition status or the long filter settings
 * emit, the status is filtered, each hit's code is looked up as a BoringChanSymbol stamped with
 * its trigger time, and the list, condition text and tick subscription are updated on the main
 * thread. onVisible and onInVisible start and stop the status polling and tick updates. The
 * service's long sorting method is forwarded after its first value. All subscriptions share one
 * CompositeDisposable that is cleared when the ViewModel is cleared.
 */
package cmoney.com.boringchan.viewModel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import cmoney.com.boringchan.R
import cmoney.com.boringchan.model.BoringChanSymbol
import cmoney.com.boringchan.network.BoringChanService
import cmoney.com.boringchan.network.FilterConditionsStatusPolling
import cmoney.com.boringchan.network.SimpleTickService
import cmoney.com.boringchan.utils.ConditionFilterHelper
import cmoney.com.boringchan.utils.Enums
import cmoney.com.boringchan.utils.SortingHelper
import android.liqi.com.library.finance.service.SymbolService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo

class ChooseLongMainViewModel : ViewModel() {

    private val TAG = javaClass.simpleName

    private var disposables = CompositeDisposable()

    val liveDataConditionsText = MutableLiveData<String>()

    val liveDataFilteredSymbols = MutableLiveData<ArrayList<BoringChanSymbol>>(ArrayList())

    val dataCheckedRadioId = MutableLiveData<Int>(R.id.rb_short_month)

    val liveDataPushTop = MutableLiveData<Unit>()

    val currebtSortingMethod = MutableLiveData<SortingHelper.SortingMethod>()

    override fun onCleared() {
        super.onCleared()
        // Disposes every subscription made in load and init, so the Rx sources stop writing into
        // this ViewModel's LiveData.
        disposables.clear()
    }

    /**
     * Restarts Long polling and ticks for the codes already listed; an empty list still connects,
     * with no codes.
     */
    fun onVisible() {
        FilterConditionsStatusPolling.instance.connect(Enums.LongOrShort.Long)

        liveDataFilteredSymbols.value?.let {
            SimpleTickService.instance.connect(ArrayList(it.map { boringChanSymbol -> boringChanSymbol.code }))
        }
    }

    // 當頁面不可見時，不需要持續更新 資料。
    fun onInVisible() {
        FilterConditionsStatusPolling.instance.disconnect()
        SimpleTickService.instance.disconnect()
    }

    private fun load() {
        // combineLatest emits only after both sources have emitted once; the settings value is
        // ignored and only forces a recompute.
        Observables.combineLatest(
            BoringChanService.getInstance().longConditionsStatus,
            ConditionFilterHelper.instance.getLongFilterSettingsSubject()
        ) { status, _ ->
            val result = ArrayList<BoringChanSymbol>()
            val filterResult = ConditionFilterHelper.instance.filterLong(status)
            filterResult.forEach { symbol ->
                (SymbolService.getSymbol(symbol.code) as? BoringChanSymbol)?.let {
                    it.triggerTime = symbol.triggerTime
                    result.add(it)
                }
            }

            result
        }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError { Log.d("filterDebug", "do onError ${it.message}") }
            .subscribe { result ->
                liveDataFilteredSymbols.value = result
                liveDataConditionsText.value = ConditionFilterHelper.instance.longConditions
                // Every new result reconnects tick updates to exactly the filtered codes.
                SimpleTickService.instance
                    .connect(ArrayList(result.map { it.code }))
            }
            .addTo(disposables)

        ConditionFilterHelper.instance.getLongFilterSettingsSubject()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Every settings emission signals the view to scroll back to the top.
                liveDataPushTop.value = Unit
            }
            .addTo(disposables)
    }

    init {
        dataCheckedRadioId.value = R.id.rb_short_month
        load()

        BoringChanService.getInstance().relayLongCurrentSortingMethod
            .distinctUntilChanged()
            .skip(1)
            .subscribe {
                currebtSortingMethod.value = it
            }
            .addTo(disposables)
    }
}
