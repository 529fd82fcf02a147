/*
 * Builds the short-side symbol list for a page and publishes it through LiveData. The list comes
 * from combining four streams: the previous-day volume map, the short condition status, the sort
 * method and the short filter settings. fetchLowerVolumeLimit fills the volume map from the
 * repository, keeping only symbols at or above a remote-config limit. Because combineLatest waits
 * for every source, no list is published until that map arrives. onVisible and onInVisible attach
 * and detach condition polling and tick subscriptions, and onCleared disposes every Rx
 * subscription.
 */
package cmoney.com.boringchan.viewModel

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import cmoney.com.boringchan.R
import cmoney.com.boringchan.model.BoringChanSymbol
import cmoney.com.boringchan.network.BoringChanService
import cmoney.com.boringchan.network.FilterConditionsStatusPolling
import cmoney.com.boringchan.network.SimpleTickService
import cmoney.com.boringchan.repositories.DtnoRepository
import cmoney.com.boringchan.utils.ConditionFilterHelper
import cmoney.com.boringchan.utils.Enums
import cmoney.com.boringchan.utils.SortingHelper
import android.liqi.com.library.finance.service.SymbolService

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject

import kotlinx.coroutines.launch

import okhttp3.internal.toLongOrDefault

class ShortPriceVolumeViewModel : PriceVolumeViewModel() {
    companion object {
        protected const val KEY_OF_LOWEST_VOLUME = "lowestVolume"
    }

    private val _currentShortSortingMethod = MutableLiveData<SortingHelper.SortingMethod>()
    val currentShortSortingMethod: LiveData<SortingHelper.SortingMethod> = _currentShortSortingMethod
    private val TAG = javaClass.simpleName
    private var disposables = CompositeDisposable()
    val liveDataConditionsText = MutableLiveData<String>()
    private val _liveDataFilteredSymbols = MutableLiveData<List<BoringChanSymbol>>(emptyList())
    val liveDataFilteredSymbols: LiveData<List<BoringChanSymbol>> = _liveDataFilteredSymbols
    val liveDataPushTop = MutableLiveData<Unit>()
    val dataCheckedRadioId = MutableLiveData<Int>(R.id.lupsh_trigger_time_latest_radio_btn)
    private val dtnoRepository: DtnoRepository by lazy {
        getKoin().get<DtnoRepository>()
    }
    private val previousDayVolumeMapSubject = BehaviorSubject.create<Map<String, Long>>()

    init {
        load()
        fetchLowerVolumeLimit()
        // The relay is a BehaviorRelay, so it replays its current value on subscribe; skip(1)
        // drops that value, and the LiveData only changes when the sort method changes after
        // construction.
        BoringChanService.getInstance().relayShortCurrentSortingMethod.distinctUntilChanged().skip(1).subscribe {
            _currentShortSortingMethod.value = it
        }.addTo(disposables)
    }

    private val volumeLowerLimit: Long
        get() {
            // A value that does not parse as a Long becomes 0, which lets every symbol with a
            // known volume pass.
            return FirebaseRemoteConfig.getInstance().getString(KEY_OF_LOWEST_VOLUME).toLongOrDefault(0)
        }

    override fun onCleared() {
        super.onCleared()
        // Disposes the combined-list, settings and sort subscriptions so they stop writing into
        // LiveData.
        disposables.clear()
    }

    // Whether the page shows: a hidden page's list does not take the ticks.
    private var isShown = false

    fun onVisible() {
        isShown = true
        FilterConditionsStatusPolling.instance.connect(Enums.LongOrShort.Short)
        // Subscribes ticks for the list already on screen; later list changes are connected from
        // load while isShown stays true.
        liveDataFilteredSymbols.value?.let {
            SimpleTickService.instance
                    .connect(it.map { it.code })
        }
    }

    fun onInVisible() {
        FilterConditionsStatusPolling.instance
                .disconnect(Enums.LongOrShort.Short)
        isShown = false
        SimpleTickService.instance
                .disconnect(liveDataFilteredSymbols.value.orEmpty().map { it.code })
    }

    private fun load() {
        Observables.combineLatest(previousDayVolumeMapSubject,
                                  BoringChanService.getInstance().shortConditionsStatus,
                                  BoringChanService.getInstance().relayShortCurrentSortingMethod,
                                  ConditionFilterHelper.instance.getShortFilterSettingsSubject()) { previousDayVolumeMap, shortConditions, sortingMethod, settings ->
            val filteredResult = mutableListOf<BoringChanSymbol>()
            // Only conditions whose code resolves to a BoringChanSymbol are kept, and their
            // trigger time is written onto the returned symbol.
            ConditionFilterHelper.instance.filterShort(shortConditions).forEach {
                (SymbolService.getSymbol(it.code) as? BoringChanSymbol)?.let { symbol ->
                    symbol.triggerTime = it.triggerTime
                    filteredResult.add(symbol)
                }
            }

            val volumeFilteredResult = mutableListOf<BoringChanSymbol>()

            // An empty map turns the volume filter off. With limit 500 and volumes {A:800, B:300},
            // conditions A, B and C give [A]. With limit 1000 the map is empty, so A, B and C all
            // stay.
            if (!previousDayVolumeMap.isEmpty()) {
                volumeFilteredResult.addAll(filteredResult.filter {
                    previousDayVolumeMap.containsKey(it.code)
                })
            } else {
                volumeFilteredResult.addAll(filteredResult)
            }

            sortingMethod.getSortedResult(volumeFilteredResult)
        }.observeOn(AndroidSchedulers.mainThread()).doOnError { Log.e(TAG, it.localizedMessage) }
                .subscribe { list ->
                    _liveDataFilteredSymbols.value = list
                    liveDataConditionsText.value = ConditionFilterHelper.instance.shortConditions
                    // Tick subscriptions follow each new list only while the page is shown.
                    if (isShown) SimpleTickService.instance.connect(list.map { it.code })
                }.addTo(disposables)

        ConditionFilterHelper.instance.getShortFilterSettingsSubject()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Each filter-settings emission asks the view to scroll back to the top.
                    liveDataPushTop.value = Unit
                }.addTo(disposables)
    }

    /**
     * Reads fall back to BY_TIME_DESC while the relay holds no value. Writes go through the
     * service property, not straight to the relay.
     */
    override var sortingMethod: SortingHelper.SortingMethod
        get() = BoringChanService.getInstance().relayShortCurrentSortingMethod.value
                ?: SortingHelper.SortingMethod.BY_TIME_DESC
        set(value) {
            BoringChanService.getInstance().shortCurrentSortingMethod = value
        }

    override val sortingMethodRelay: BehaviorRelay<SortingHelper.SortingMethod>
        get() = BoringChanService.getInstance().relayShortCurrentSortingMethod

    override fun fetchLowerVolumeLimit() {
        viewModelScope.launch {
            val lowerLimit = volumeLowerLimit
            // Keep only symbols whose previous-day volume reaches the configured lower limit
            val previousDayVolumeMap = dtnoRepository.getPreviousDayVolume().mapNotNull {
                it.value.volume?.let { volume ->
                    if (volume >= lowerLimit) {
                        it.key to volume
                    } else {
                        null
                    }
                }
            }.toMap()
            // This first emission is what lets combineLatest in load produce the list.
            previousDayVolumeMapSubject.onNext(previousDayVolumeMap)
        }
    }
}
