/*
 * Builds the long-side symbol list that the page shows and keeps its live tick feed matched to
 * that list. load joins four sources with combineLatest: the previous-day volume map, the long
 * condition status, the long sorting relay and the long filter-settings subject. Each result is
 * filtered, sorted on the computation scheduler and published on the main thread.
 * fetchLowerVolumeLimit fills the volume subject asynchronously, and combineLatest waits for that
 * first map before emitting. isShown, toggled by onVisible and onInVisible, decides whether a new
 * list reconnects ticks, and onCleared disposes every subscription.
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
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import kotlinx.coroutines.launch

import okhttp3.internal.toLongOrDefault

import org.koin.core.inject

class LongPriceVolumeViewModel : PriceVolumeViewModel() {
    private val _currentLongSortingMethod = MutableLiveData<SortingHelper.SortingMethod>()
    val currentLongSortingMethod: LiveData<SortingHelper.SortingMethod> =
        _currentLongSortingMethod

    private val TAG = LongPriceVolumeViewModel::class.java.simpleName
    private var disposables = CompositeDisposable()
    val liveDataConditionsText: MutableLiveData<String> = MutableLiveData()
    private val _liveDataFilteredSymbols = MutableLiveData<List<BoringChanSymbol>>(listOf())
    val liveDataFilteredSymbols: LiveData<List<BoringChanSymbol>> =
        _liveDataFilteredSymbols
    val dataCheckedRadioId = MutableLiveData(R.id.upperFilterTabButton)

    private val dtnoRepository: DtnoRepository by inject()
    private val previousDayVolumeMapSubject = BehaviorSubject.create<Map<String, Long>>()

    fun initLoadingDataSorted() {
        load()
        fetchLowerVolumeLimit()
        fetchStockNames()

        // distinctUntilChanged runs before skip(1), so the value the behavior relay replays on
        // subscribe, if it holds one, is dropped and this LiveData only changes on later new
        // methods.
        BoringChanService.instance.relayLongCurrentSortingMethod
            .distinctUntilChanged()
            .skip(1)
            .subscribe {
                _currentLongSortingMethod.value = it
            }
            .addTo(disposables)
    }

    override fun onCleared() {
        super.onCleared()
        // clear disposes every subscription but leaves the container reusable.
        disposables.clear()
    }

    val liveDataPushTop: MutableLiveData<Unit> = MutableLiveData()

    /**
     * Reconnects ticks for the last shown list; onInVisible stops both services while hidden.
     */
    // Whether the page shows: a hidden page's list does not take the ticks.
    private var isShown = false

    fun onVisible() {
        isShown = true
        FilterConditionsStatusPolling.instance.connect(Enums.LongOrShort.Long)
        // This reuses the last published list, which starts empty, so ticks resume without waiting
        // for a new filter result.
        liveDataFilteredSymbols.value?.let {
            SimpleTickService.instance.connect(it.map { it.code })
        }
    }

    fun onInVisible() {
        FilterConditionsStatusPolling.instance.disconnect(Enums.LongOrShort.Long)
        isShown = false
        // orEmpty turns a null list into no codes, so disconnect still gets a list.
        SimpleTickService.instance.disconnect(liveDataFilteredSymbols.value.orEmpty().map { it.code })
    }

    private fun load() {
        val previousDay = previousDayVolumeMapSubject

        val longConditionsStatus =
            BoringChanService.instance.longConditionsStatus
        val sortingMethodObservable = BoringChanService
            .instance.relayLongCurrentSortingMethod

        val filterSettingChangeEvent = ConditionFilterHelper.instance.getLongFilterSettingsSubject()

        // This emits only once each of the four sources has emitted, then again on any change; the
        // filter-settings value is ignored and only forces a recompute.
        Observables.combineLatest(
            previousDay,
            longConditionsStatus,
            sortingMethodObservable,
            filterSettingChangeEvent
        ) { previousDayVolumeMap,
            longConditionsStatus,
            longCurrentSortingMethod,
            _ ->

            val filterResult = ConditionFilterHelper.instance
                .filterLong(longConditionsStatus).mapNotNull { symbol ->
                    (SymbolService.getSymbol(symbol.code) as? BoringChanSymbol)
                        ?.apply {
                            // The trigger time comes from the condition result and is set on the
                            // symbol returned by SymbolService; codes it can't resolve to a
                            // BoringChanSymbol are dropped by mapNotNull.
                            this.triggerTime = symbol.triggerTime
                        }
                }.let { symbolList ->
                    // 昨量篩選
                    val filterByPreviousDayVolume = mutableListOf<BoringChanSymbol>()
                    // An empty map disables this filter. For example, with limit 1000 and volumes
                    // {A:500, B:2000}, the map is {B:2000} and [A, B, C] becomes [B]; if every
                    // volume were below 1000, the map would be empty and all three would pass.
                    if (previousDayVolumeMap.isNotEmpty()) {
                        Log.d(TAG, "is Not Empty")
                        symbolList.filter { previousDayVolumeMap.containsKey(it.code) }
                            .let {
                                filterByPreviousDayVolume.addAll(it)
                            }
                    } else {
                        Log.d(TAG, "is Empty")
                        filterByPreviousDayVolume.addAll(symbolList)
                    }
                    // The labeled return makes this list the combiner's result.
                    return@combineLatest filterByPreviousDayVolume
                }
            filterResult
        }
            .observeOn(Schedulers.computation())
            .map {
                // This sorts with the getter's current relay value, not the combined one, and
                // falls back to BY_TIME_DESC.
                sortingMethod.getSortedResult(it)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError {
                Log.e(TAG, "doOnError ${it.localizedMessage} ")
            }
            .subscribe {
                Log.e(TAG, "set _liveDataFilteredSymbols size = ${it.size} ")
                _liveDataFilteredSymbols.value = it

                liveDataConditionsText.value =
                    ConditionFilterHelper.instance.longConditions


                // A hidden page only stores the list; onVisible connects it later.
                if (isShown) SimpleTickService.instance
                    .connect(
                        it.map { it.code }
                    )

            }
            .addTo(disposables)

        // Each filter-settings emission also signals the view to scroll the list back to the top.
        ConditionFilterHelper.instance.getLongFilterSettingsSubject()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { _ ->
                liveDataPushTop.value = Unit
            }
            .addTo(disposables)
    }

    private fun fetchStockNames() {
        viewModelScope.launch {
            dtnoRepository.getStockNames()
        }
    }

    override var sortingMethod: SortingHelper.SortingMethod
        get() = BoringChanService.instance.relayLongCurrentSortingMethod.value
            ?: SortingHelper.SortingMethod.BY_TIME_DESC
        set(method) {
            // Only the service property is written; the getter reads the relay.
            BoringChanService.instance.longCurrentSortingMethod = method
        }

    override val sortingMethodRelay: BehaviorRelay<SortingHelper.SortingMethod>
        get() = BoringChanService.instance.relayLongCurrentSortingMethod

    override fun fetchLowerVolumeLimit() {
        viewModelScope.launch {
            val lowestVolumeLimit = volumeLowerLimit
            val previousDayVolume = dtnoRepository.getPreviousDayVolume()
            // Entries with a null volume, or a volume below the limit, are dropped.
            val previousDayVolumeMap = previousDayVolume.mapNotNull { dtnoVolumeMap ->
                val volume = dtnoVolumeMap.value.volume ?: return@mapNotNull null
                if (volume >= lowestVolumeLimit) {
                    dtnoVolumeMap.key to volume
                } else {
                    return@mapNotNull null
                }
            }.toMap()
            // Each fetch replaces the map held by the subject and re-runs the combined pipeline.
            previousDayVolumeMapSubject.onNext(previousDayVolumeMap)
        }
    }

    /**
     * This is read on each access; a config string that doesn't parse as a long gives 0, so every
     * non-null volume passes.
     */
    private val volumeLowerLimit: Long
        get() = FirebaseRemoteConfig.getInstance().getString(KEY_OF_LOWEST_VOLUME)
            .toLongOrDefault(0)

    companion object {
        private const val KEY_OF_LOWEST_VOLUME = "lowestVolume"
    }
}
