/*
 * Backs a screen where the user edits long-side stock filter conditions and chooses which stocks
 * to monitor. On construction, init builds the monitor option list from a string resource followed
 * by the custom groups sorted by docNo. It turns the stored monitor target into an index in that
 * list, and copies the stored filter settings into LiveData switches. The screen then changes
 * uiFilterSetting and calls setMonitorTarget. save() sends the choices to the server and, only on
 * a Success result, stores the target, the selection stocks, the condition statuses and the
 * settings before posting an ApiResult.
 */
package cmoney.com.boringchan.viewModel

import android.app.Application
import android.content.Context
import android.liqi.com.library.cmoney.client.model.CustomTargets
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import cmoney.com.boringchan.R
import cmoney.com.boringchan.model.FilterMonitorTarget
import cmoney.com.boringchan.model.api.ApiResult
import cmoney.com.boringchan.network.BoringChanService
import cmoney.com.boringchan.network.GroupStockService
import cmoney.com.boringchan.service.AnalyticService
import cmoney.com.boringchan.service.SymbolFilterStatusTable
import cmoney.com.boringchan.utils.ConditionFilterHelper
import cmoney.com.boringchan.utils.Enums
import cmoney.com.boringchan.utils.Enums.LongOrShort
import cmoney.com.boringchan.utils.Enums.SwitchStatus

import com.github.kittinunf.result.Result

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import org.koin.core.KoinComponent

class LongConditionsFilterViewModel(application: Application) :
    AndroidViewModel(application), KoinComponent {

    private val TAG = javaClass.simpleName

    /**
     * Holds the subscription made by each save() so that onCleared can cancel a request still
     * running and stop it from writing LiveData afterwards.
     */
    private var disposables = CompositeDisposable()

    /**
     * Set once per save() call: on success with the response's isSuccess flag, on failure with
     * false and the error message.
     */
    val liveDataApiResult = MutableLiveData<ApiResult>()
    /**
     * Position in liveDataMonitorOptions: 0 to 2 are the fixed targets, and 3 onward are the
     * custom groups in docNo order.
     */
    val liveDataMonitorOptionsIndex = MutableLiveData<Int>()
    val liveDataMonitorOptions = MutableLiveData<ArrayList<String>>()

    val liveDataTechStrategyLogic = MutableLiveData<Enums.LogicalOperator>()
    val liveDataGranvilleOver = MutableLiveData<Enums.SwitchStatus>()
    val liveDataSmoothOver = MutableLiveData<Enums.SwitchStatus>()
    val liveDataNewHighForm = MutableLiveData<Enums.SwitchStatus>()
    val liveDataInBullMarket = MutableLiveData<Enums.SwitchStatus>()

    val liveDataChipFilterLogic = MutableLiveData<Enums.LogicalOperator>()
    val liveDataMajorBuy = MutableLiveData<Enums.SwitchStatus>()
    val liveDataInstitutionalBuy = MutableLiveData<Enums.SwitchStatus>()
    val liveDataChipsPeriodBull = MutableLiveData<Enums.SwitchStatus>()

    val liveDataVolumeSwitch = MutableLiveData<Enums.SwitchStatus>()
    val liveDataVolumeLevel = MutableLiveData<Enums.VolumeLevel>()
    val liveDataVolume5MASwitch = MutableLiveData<Enums.SwitchStatus>()
    val liveDataVolume5MALevel = MutableLiveData<Enums.VolumeLevel>()
    val liveDataMovingAverageSwitch = MutableLiveData<Enums.SwitchStatus>()
    val liveDataMaLineCount = MutableLiveData<Enums.LongMovingAverageOption>()
    val liveDataShareCapitalSwitch = MutableLiveData<Enums.SwitchStatus>()
    val liveDataMinShareCapital = MutableLiveData<Enums.SwitchStatus>()
    val liveDataMidShareCapital = MutableLiveData<Enums.SwitchStatus>()
    val liveDataMaxShareCapital = MutableLiveData<Enums.SwitchStatus>()
    val liveDataTodayPriceSwitch = MutableLiveData<Enums.SwitchStatus>()
    val liveDataTodayHigher = MutableLiveData<Enums.SwitchStatus>()
    val liveDataTodayLower = MutableLiveData<Enums.SwitchStatus>()

    // 均線糾結
    val liveThreeLineTwisted = MutableLiveData<Enums.SwitchStatus>()

    val liveDataHasFuture = MutableLiveData<Enums.SwitchStatus>()
    val liveDataHasWarrant = MutableLiveData<Enums.SwitchStatus>()
    val liveDataDayTradeAvailable = MutableLiveData<Enums.SwitchStatus>()

    /**
     * The in-place sort in init sets the order that both the index lookup in init and
     * setMonitorTarget depend on.
     */
    private val customGroups: MutableList<CustomTargets> = GroupStockService.instance.allCustomGroup

    /**
     * A copy of the current long filter settings, which save() later passes to
     * saveLongFilterSettings; the !! throws during construction if the subject holds no value yet.
     */
    val uiFilterSetting = ConditionFilterHelper.instance
        .getLongFilterSettingsSubject().value!!.copy()

    /**
     * setMonitorTarget subtracts this to find the custom group, while init adds a fixed 3. The two
     * mappings agree only when the resource array has three entries.
     */
    private val sizeOfMonitorOptionsFromResource: Int
    private var uiMonitorTarget: FilterMonitorTarget
    /**
     * The target loaded at construction; save() compares it with uiMonitorTarget to decide whether
     * to clear the statuses already shown.
     */
    private var originMonitorTarget: FilterMonitorTarget

    init {
        // context is a getter without a backing field, so reading it here works even though it is
        // declared below init.
        val stringArray = context.resources.getStringArray(R.array.options_monitor_target)
        sizeOfMonitorOptionsFromResource = stringArray.size
        val options = ArrayList<String>().apply { addAll(stringArray) }

        if (customGroups.size > 1) {
            customGroups.sortBy { it.docNo }
        }

        customGroups.forEachIndexed { _, customTargets ->
            options.add(customTargets.docName)
        }

        liveDataMonitorOptions.value = options

        // Both fields start from the same stored target; only uiMonitorTarget is replaced later by
        // setMonitorTarget.
        originMonitorTarget = SymbolFilterStatusTable.getInstance().longMonitorTarget
        uiMonitorTarget = SymbolFilterStatusTable.getInstance().longMonitorTarget

        when (uiMonitorTarget) {
            is FilterMonitorTarget.TaiwanListedCompanyAtMarket ->
                0
            is FilterMonitorTarget.FuturesAndWarrant ->
                1
            is FilterMonitorTarget.DayTradeAvailable ->
                2
            is FilterMonitorTarget.MySelectionStocks -> {
                // Example: group docNos sorted as [5, 9, 12] with a stored docNo of 9 matches at i
                // = 1, which gives index 4. With no match the index stays 3, the position of the
                // first custom group.
                var index = 3
                for (i in customGroups.indices) {
                    if (customGroups[i].docNo == (uiMonitorTarget as FilterMonitorTarget.MySelectionStocks).customGroupDocNo) {
                        index += i
                    }
                }
                index
            }
        }.also { liveDataMonitorOptionsIndex.value = it }

        // Each Boolean becomes ON or OFF, while the logical operators, volume levels and MA line
        // count are passed through unchanged.
        ConditionFilterHelper.instance.getLongFilterSettingsSubject().value?.let {
            Log.w("heath", "load settings: $it")

            // 技術策略
            liveDataTechStrategyLogic.value = it.logicTechStrategyLogic
            liveDataGranvilleOver.value = if (it.granvilleOver) SwitchStatus.ON else SwitchStatus.OFF
            liveDataSmoothOver.value = if (it.smoothOver) SwitchStatus.ON else SwitchStatus.OFF
            liveDataNewHighForm.value = if (it.newHighForm) SwitchStatus.ON else SwitchStatus.OFF
            liveDataInBullMarket.value = if (it.inBullMarket) SwitchStatus.ON else SwitchStatus.OFF

            // 籌碼面
            liveDataChipFilterLogic.value = it.logicChipFilterLogic
            liveDataMajorBuy.value = if (it.majorBuy) SwitchStatus.ON else SwitchStatus.OFF
            liveDataInstitutionalBuy.value = if (it.institutionalBuy) SwitchStatus.ON else SwitchStatus.OFF
            liveDataChipsPeriodBull.value = if (it.chipsPeriodBull) SwitchStatus.ON else SwitchStatus.OFF

            // 基本面
            liveDataVolumeSwitch.value = if (it.volumeSwitch) SwitchStatus.ON else SwitchStatus.OFF
            liveDataVolumeLevel.value = it.volumeLevel
            liveDataVolume5MASwitch.value = if (it.volume5MASwitch) SwitchStatus.ON else SwitchStatus.OFF
            liveDataVolume5MALevel.value = it.volume5MALevel
            liveDataMovingAverageSwitch.value = if (it.movingAverageSwitch) SwitchStatus.ON else SwitchStatus.OFF
            liveDataMaLineCount.value = it.priceHigherThanMaLineCount

            liveDataShareCapitalSwitch.value = if (it.shareCapitalSwitch) SwitchStatus.ON else SwitchStatus.OFF
            liveDataMinShareCapital.value = if (it.minShareCapital) SwitchStatus.ON else SwitchStatus.OFF
            liveDataMidShareCapital.value = if (it.midShareCapital) SwitchStatus.ON else SwitchStatus.OFF
            liveDataMaxShareCapital.value = if (it.maxShareCapital) SwitchStatus.ON else SwitchStatus.OFF

            liveDataTodayPriceSwitch.value = if (it.todayPriceSwitch) SwitchStatus.ON else SwitchStatus.OFF
            liveDataTodayHigher.value = if (it.todayHigher) SwitchStatus.ON else SwitchStatus.OFF
            liveDataTodayLower.value = if (it.todayLower) SwitchStatus.ON else SwitchStatus.OFF

            // 均線糾結
            liveThreeLineTwisted.value = if (it.threeLineTwisted) SwitchStatus.ON else SwitchStatus.OFF

            // 衍生股
            liveDataHasFuture.value = if (it.hasFuture) SwitchStatus.ON else SwitchStatus.OFF
            liveDataHasWarrant.value = if (it.hasWarrant) SwitchStatus.ON else SwitchStatus.OFF
            liveDataDayTradeAvailable.value = if (it.dayTradeAvailable) SwitchStatus.ON else SwitchStatus.OFF
        }
    }

    private val context: Context
        get() = getApplication<Application>()

    /**
     * position is an index into liveDataMonitorOptions. Example: with three resource entries,
     * position 4 picks customGroups[1]. Only the in-memory target changes; nothing is stored until
     * save() succeeds.
     */
    fun setMonitorTarget(position: Int) {
        uiMonitorTarget = when (position) {
            0 -> FilterMonitorTarget.TaiwanListedCompanyAtMarket()
            1 -> FilterMonitorTarget.FuturesAndWarrant()
            2 -> FilterMonitorTarget.DayTradeAvailable()
            else -> {
                val customGroup = customGroups[position - sizeOfMonitorOptionsFromResource]

                FilterMonitorTarget.MySelectionStocks(
                    customGroupDocNo = customGroup.docNo
                )
            }
        }
    }

    /**
     * Returns true only when all four technical-strategy flags in uiFilterSetting are false; it
     * reads the settings copy, not the LiveData switches.
     */
    fun checkIfAllTechStrategySwitchesOff(): Boolean {
        if (uiFilterSetting.granvilleOver) return false
        if (uiFilterSetting.smoothOver) return false
        if (uiFilterSetting.newHighForm) return false
        if (uiFilterSetting.inBullMarket) return false

        return true
    }

    fun save() {
        // 監控類別
        AnalyticService.updateFilterMonitorTargets(uiMonitorTarget)
        // 條件篩選設定
        AnalyticService.updateLongFilter(uiFilterSetting)

        // Both lists stay null unless the target is a custom group whose docNo is found in
        // customGroups.
        var symbolIds: ArrayList<String>? = null
        var symbolCurrentPrices: ArrayList<String>? = null

        if (uiMonitorTarget is FilterMonitorTarget.MySelectionStocks) {
            val customTargets: CustomTargets? = customGroups.find {
                it.docNo == (uiMonitorTarget as FilterMonitorTarget.MySelectionStocks).customGroupDocNo
            }

            customTargets?.let { customTarget ->
                symbolIds = customTarget.itemList
                // current prices are sent as "0" placeholders
                val tempStocks: List<String> = symbolIds!!.map { "0" }
                // One "0" for each symbol keeps the price list the same length as symbolIds; for
                // example, three ids give ["0", "0", "0"].
                symbolCurrentPrices = ArrayList(tempStocks)
            }
        }

        // When the target has changed, pushing an empty list clears the statuses of the old target
        // before the new response arrives.
        if (originMonitorTarget != uiMonitorTarget) {
            BoringChanService.getInstance().longConditionsStatus.onNext(arrayListOf())
        }

        SymbolFilterStatusTable.getInstance().longAllStatusCode = 0
        // The request runs on a new thread and the result comes back on the main thread, which is
        // required for the LiveData value setters below.
        BoringChanService.getInstance()
            .getSymbolFilterConditionStatus(
                LongOrShort.Long,
                uiMonitorTarget.getApiParam(),
                0,
                symbolIds,
                symbolCurrentPrices,
                TAG
            )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { symbolsLongConditionStatusResult ->
                when (symbolsLongConditionStatusResult) {
                    is Result.Success -> {
                        // Storage happens in a fixed order: target, then the selection stocks are
                        // cleared and re-stored, then condition statuses, then settings, and last
                        // the ApiResult. The ApiResult carries response.isSuccess, so it can be
                        // false even though all of this was already stored.
                        val response = symbolsLongConditionStatusResult.value

                        // 監控類別
                        SymbolFilterStatusTable.getInstance().saveLongMonitorTarget(uiMonitorTarget)

                        // Clearing first ensures that a switch away from a custom group leaves no
                        // stale selection stocks behind.
                        SymbolFilterStatusTable.getInstance().clearLongSelectionStocks()
                        if (uiMonitorTarget is FilterMonitorTarget.MySelectionStocks) {
                            // symbolIds is non-null here only if the group lookup in save()
                            // succeeded. If the group vanished, no selection stocks are stored.
                            symbolIds?.let { SymbolFilterStatusTable.getInstance().updateLongSelectionStocks(it) }
                        }

                        BoringChanService.getInstance().updateLongSymbolsFilterConditionStatus(response.filterConditionsStatus)

                        // 條件篩選設定
                        ConditionFilterHelper.instance.saveLongFilterSettings(uiFilterSetting)
                        liveDataApiResult.value = ApiResult(response.isSuccess, "")
                    }
                    is Result.Failure -> {
                        // Nothing is stored on failure, so uiMonitorTarget and uiFilterSetting
                        // keep the user's edits and save() can be called again. The message is
                        // empty when localizedMessage is null.
                        val error = symbolsLongConditionStatusResult.error
                        Log.e(TAG, "symbolsLongConditionStatusResult fail")
                        liveDataApiResult.value = ApiResult(false, error.localizedMessage ?: "")
                    }
                }
            }
            .addTo(disposables)
    }

    /**
     * Lets a caller run the cleanup directly; if the framework later calls onCleared as well,
     * clearing an already empty CompositeDisposable has no further effect.
     */
    fun onClean() {
        this.onCleared()
    }

    override fun onCleared() {
        Log.d(TAG, "onCleared")
        // clear() cancels pending subscriptions but leaves the container usable, so a save() after
        // this still registers its subscription.
        disposables.clear()
        super.onCleared()
    }
}
