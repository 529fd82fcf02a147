/*
 * Keeps the list of symbols that currently meet the short-side conditions, for a screen that can
 * be shown or hidden. load joins the short condition status stream with the short filter settings.
 * On each change it rebuilds the symbol list and publishes it, refreshes the condition text and
 * points the tick service at the new codes. onVisible and onInVisible start and stop polling and
 * ticks. Every subscription goes into one CompositeDisposable, which onCleared clears.
 */
package cmoney.com.boringchan.viewModel

import androidx.lifecycle.LiveData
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

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo

class ChooseShortMainViewModel : ViewModel() {
    val liveDataConditionsText = MutableLiveData<String>()

    private val _liveDataFilteredSymbols: MutableLiveData<ArrayList<BoringChanSymbol>> =
        MutableLiveData(ArrayList())
    val liveDataFilteredSymbols: LiveData<ArrayList<BoringChanSymbol>> = _liveDataFilteredSymbols
    val liveDataPushTop = MutableLiveData<Unit>()

    val dataCheckedRadioId = MutableLiveData<Int>()
    val currebtSortingMethod = MutableLiveData<SortingHelper.SortingMethod>()

    private val TAG = javaClass.simpleName

    private var disposables: CompositeDisposable = CompositeDisposable()

    init {
        // The symbol-code sort radio is selected before any sorting method arrives from the
        // service.
        dataCheckedRadioId.value = R.id.radioSortingMethodSymbolCode

        load()

        // distinctUntilChanged followed by skip(1) drops the first distinct method, so
        // currebtSortingMethod only receives later changes.
        BoringChanService.instance.relayShortCurrentSortingMethod
            .distinctUntilChanged()
            .skip(1)
            .subscribe { method ->
                currebtSortingMethod.value = method
            }.addTo(disposables)
    }


    override fun onCleared() {
        super.onCleared()
        // Stops the subscriptions made in init and load so they no longer write to this
        // ViewModel's LiveData.
        disposables.clear()
    }

    fun onVisible() {
        FilterConditionsStatusPolling.instance.connect(Enums.LongOrShort.Short)
        // Reuses the codes from the last filtered list; before any result arrives this is the
        // initial empty ArrayList.
        _liveDataFilteredSymbols.value?.let { items ->
            SimpleTickService.instance.connect(items.map { it.code })
        }
    }

    fun onInVisible() {
        FilterConditionsStatusPolling.instance.disconnect()
        SimpleTickService.instance.disconnect()
    }

    /**
     * Called once from init; the filter settings subject feeds both subscriptions below.
     */
    private fun load() {
        // 監聽所有放空條件是否達標，並適時更新 UI
        Observables.combineLatest(
                BoringChanService.instance.shortConditionsStatus,
                ConditionFilterHelper.instance.getShortFilterSettingsSubject()
        ) { conditions, _ ->
            ArrayList<BoringChanSymbol>().also { resultSymbols ->
                ConditionFilterHelper.instance.filterShort(conditions).forEach {
                    (SymbolService.getSymbol(it.code) as? BoringChanSymbol)?.apply {
                        // This sets triggerTime on the object that SymbolService returned,
                        // changing it in place.
                        triggerTime = it.triggerTime
                        resultSymbols.add(this)
                    }
                }
            }
        }.subscribe { resultSymbols ->
            _liveDataFilteredSymbols.value = resultSymbols

            // 當前條件
            liveDataConditionsText.value =
                    ConditionFilterHelper.instance.shortConditions

            // The tick subscription follows the latest filtered codes each time the list is
            // rebuilt.
            SimpleTickService.instance.connect(resultSymbols.map { it.code })

        }.addTo(disposables)

        // sub 立即更新訊即頁 rv
        ConditionFilterHelper.instance.getShortFilterSettingsSubject()
            .subscribe {
                // Each filter settings emission tells the view to scroll its list back to the top.
                liveDataPushTop.value = Unit
            }.addTo(disposables)
    }
}
