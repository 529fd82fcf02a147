/*
 * Backs the short-side condition filter screen: it copies the stored short filter settings into an
 * editable object, mirrors each setting into a LiveData for the view, and builds the
 * monitor-target dropdown from a string array followed by the user's custom groups sorted by
 * docNo. The selected pool is kept in uiMonitorTarget and compared with the pool read at
 * construction. save() sends the pool and, for a custom group, its symbols to BoringChanService.
 * Only when that request succeeds are the pool, the group's symbols, the returned condition
 * statuses and the edited settings written back, after which liveDataApiResult reports the
 * outcome. The pending request sits in a CompositeDisposable that onCleared, or onClean, clears.
 */
package cmoney.com.boringchan.viewModel

import android.app.Application
import android.content.Context
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import cmoney.com.boringchan.R
import cmoney.com.boringchan.model.FilterMonitorTarget
import cmoney.com.boringchan.model.api.ApiResult
import cmoney.com.boringchan.model.api.GetSymbolsConditionStatusResult
import cmoney.com.boringchan.network.BoringChanService
import cmoney.com.boringchan.network.GroupStockService
import cmoney.com.boringchan.service.AnalyticService
import cmoney.com.boringchan.service.SymbolFilterStatusTable
import cmoney.com.boringchan.utils.ConditionFilterHelper
import cmoney.com.boringchan.utils.Enums

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

class ShortConditionsFilterViewModel(application: Application) : AndroidViewModel(application) {

  private val TAG = this.javaClass.simpleName
  /**
   * Holds the save() request so onCleared can drop it; clear() is used rather than dispose(), so
   * the container still accepts later subscriptions.
   */
  private var disposables = CompositeDisposable()

  /**
   * Resolved from the Application on each access, so the ViewModel keeps no Activity context.
   */
  private val context: Context
    get() = getApplication()

  /**
   * Set once per save() on the main thread: either the success flag from the response body with an
   * empty message, or false with the error's message.
   */
  val liveDataApiResult = MutableLiveData<ApiResult>()

  /**
   * Number of fixed dropdown entries from R.array.options_monitor_target; setMonitorTarget
   * subtracts it from an option index to find the custom group.
   */
  private val sizeOfMonitorOptionsFromResource: Int
  // 右上角下拉選單 index
  val liveDataMonitorOptionsIndex = MutableLiveData<Int>()
  // 右上角下拉選單物件內容
  val liveDataMonitorOptions = MutableLiveData<ArrayList<String>>()
  // ui 選的監控股票池
  private var uiMonitorTarget: FilterMonitorTarget
  // 用來與ui 選到的比較，看池變了沒
  private var originMonitorTarget: FilterMonitorTarget
  // 我的自選清單
  private val customGroups = GroupStockService.instance.allCustomGroup
  // ui 選的條件
  val uiFilterSetting: ConditionFilterHelper.ShortBaseFilterSettings


  // 條件們的選項
  // 技術操盤邏輯切換狀態 : LogicalOperator
  //選單 View
  val liveDataTechStrategyLogic = MutableLiveData<Enums.LogicalOperator>()
  //葛蘭碧跌破：on off View
  val liveDataGranvilleBreak = MutableLiveData<Enums.SwitchStatus>()
  // 葛蘭碧回頭：on off View
  val liveDataGranvilleHead = MutableLiveData<Enums.SwitchStatus>()
  // 出現新低轉折：on off View
  val liveDataNewLowForm = MutableLiveData<Enums.SwitchStatus>()
  // 空頭走勢：on off View
  val liveDataInBearMarket = MutableLiveData<Enums.SwitchStatus>()


  // 籌碼分點邏輯切換狀態 : LogicalOperator
  // 選單 View
  val liveDataChipFilterLogic = MutableLiveData<Enums.LogicalOperator>()
  // 主力賣超：on off View
  val liveDataMajorSell = MutableLiveData<Enums.SwitchStatus>()
  // 法人賣超：on off View
  val liveDataInstitutionalSell = MutableLiveData<Enums.SwitchStatus>()
  //近期籌碼轉空：on off View
  val liveDataChipsPeriodBear = MutableLiveData<Enums.SwitchStatus>()


  //成交量無切換狀態 : SwitchStatus
  // 選單 View
  val liveDataVolumeSwitch = MutableLiveData<Enums.SwitchStatus>()
  //成交量少：選項 View
  val liveDataVolumeLevel = MutableLiveData<Enums.VolumeLevel>()


  // 本日成交量較昨日少切換狀態 : SwitchStatus
  // 選單 View
  val liveDataVolume5MASwitch = MutableLiveData<Enums.SwitchStatus>()
  //按鈕6個 選項 View
  val liveDataVolume5MALevel = MutableLiveData<Enums.VolumeLevel>()


  // 偏弱空方切換狀態 : SwitchStatus
  // 選單 View
  val liveDataMovingAverageSwitch = MutableLiveData<Enums.SwitchStatus>()
  //只用主要字串: 0 or 1 2 3 or 5
  val liveDataMaLineCount = MutableLiveData<Enums.ShortMovingAverageOption>()


  //股本切換狀態 : SwitchStatus
  // 選單 View
  val liveDataShareCapitalSwitch = MutableLiveData<Enums.SwitchStatus>()
  // 小型股 中小型股 大型股 true false View
  val liveDataMinShareCapital = MutableLiveData<Enums.SwitchStatus>()
  val liveDataMidShareCapital = MutableLiveData<Enums.SwitchStatus>()
  val liveDataMaxShareCapital = MutableLiveData<Enums.SwitchStatus>()


  //當日股價切換狀態 : SwitchStatus
  // 選單 View
  val liveDataTodayPriceSwitch = MutableLiveData<Enums.SwitchStatus>()
  // 不漲反跌：on off View
  val liveDataTodayHigher = MutableLiveData<Enums.SwitchStatus>()
  // 開高走低：on off View
  val liveDataTodayLower = MutableLiveData<Enums.SwitchStatus>()
  //三線扭結：on off View
  val liveThreeLineTwisted = MutableLiveData<Enums.SwitchStatus>()


  // 其他切換狀態 : SwitchStatus
  // 期貨：on off View
  val liveDataHasFuture = MutableLiveData<Enums.SwitchStatus>()
  // 篩選可發行權證：on off View
  val liveDataHasWarrant = MutableLiveData<Enums.SwitchStatus>()
  //篩選可當沖商品：on off View
  val liveDataDayTradeAvailable = MutableLiveData<Enums.SwitchStatus>()

  init {
    // 複製目前的條件設定給 ui
    uiFilterSetting = ConditionFilterHelper.instance.getShortFilterSettingsSubject().value!!
      .copy()
    // region revise liveDataMonitorOptions
    val defaultMonitorOptions = context.resources.getStringArray(R.array.options_monitor_target)
    sizeOfMonitorOptionsFromResource = defaultMonitorOptions.size
    val options = arrayListOf<String>()
    options.addAll(defaultMonitorOptions)
    // sortBy sorts customGroups in place, so the dropdown, the index lookup below,
    // setMonitorTarget and save all see the same docNo order; with zero or one group there is
    // nothing to sort.
    if (customGroups.size > 1) {
      customGroups.sortBy { it.docNo }
    }
    customGroups.forEach {
      options.add(it.docName)
    }
    liveDataMonitorOptions.value = options
    // endregion

    //region revise uiMonitorTarget
    // 抓下面選單存的，去取相同字串的index
    uiMonitorTarget = SymbolFilterStatusTable.getInstance().shortMonitorTarget
    // Read from the same table value as uiMonitorTarget; save() compares the two to tell whether
    // the user picked a different pool.
    originMonitorTarget = SymbolFilterStatusTable.getInstance().shortMonitorTarget
    // Maps the stored pool to a dropdown position: the three fixed targets take 0 to 2, and a
    // custom group takes 3 plus its position in the sorted list.
    liveDataMonitorOptionsIndex.value = when (uiMonitorTarget) {
      is FilterMonitorTarget.TaiwanListedCompanyAtMarket -> {
        0
      }
      is FilterMonitorTarget.FuturesAndWarrant -> {
        1
      }
      is FilterMonitorTarget.DayTradeAvailable -> {
        2
      }
      is FilterMonitorTarget.MySelectionStocks -> {
        var index = 3
        // 在自選清單中的 index 也要加
        for (i in 0 until customGroups.size) {
          // Example: groups sorted with docNo 12, 40, 57 and a stored docNo of 57 match at i = 2,
          // giving index 5; if no group matches, index stays 3.
          if (customGroups[i].docNo == (uiMonitorTarget as FilterMonitorTarget.MySelectionStocks).customGroupDocNo) {
            index += i
          }
        }
        index
      }
    }
    //endregion

    //region 開始塞預設值
    val filterSettings = ConditionFilterHelper.instance.getShortFilterSettingsSubject().value
    // The same subject value copied above; each boolean becomes ON or OFF and the enum values pass
    // through unchanged, so the view starts from the stored settings.
    filterSettings?.apply {
      Log.w("tester", "load settins: $filterSettings")
      //技術操盤邏輯切換狀態 : LogicalOperator
      liveDataTechStrategyLogic.value = logicTechStrategyLogic
      //葛蘭碧跌破：on off
      liveDataGranvilleBreak.value = if (granvilleBreak) Enums.SwitchStatus.ON else Enums.SwitchStatus.OFF
      // 葛蘭碧回頭：on 、off
      liveDataGranvilleHead.value = if (granvilleHead) Enums.SwitchStatus.ON else Enums.SwitchStatus.OFF
      // 出現新低轉折：on 、off
      liveDataNewLowForm.value = if (newLowForm) Enums.SwitchStatus.ON else Enums.SwitchStatus.OFF
      // 空頭走勢：on 、off
      liveDataInBearMarket.value = if (inBearMarket) Enums.SwitchStatus.ON else Enums.SwitchStatus.OFF

      //籌碼分點邏輯切換狀態 : LogicalOperator
      liveDataChipFilterLogic.value = logicChipFilterLogic
      //主力賣超：on off View
      liveDataMajorSell.value = if (majorSell) Enums.SwitchStatus.ON else Enums.SwitchStatus.OFF
      // 法人賣超：on off View
      liveDataInstitutionalSell.value = if (institutionalSell) Enums.SwitchStatus.ON else Enums.SwitchStatus.OFF
      //近期籌碼轉空：on off View
      liveDataChipsPeriodBear.value = if (chipsPeriodBear) Enums.SwitchStatus.ON else Enums.SwitchStatus.OFF

      //成交量無切換狀態 : SwitchStatus
      liveDataVolumeSwitch.value = if (volumeSwitch) Enums.SwitchStatus.ON else Enums.SwitchStatus.OFF
      //成交量少：選項 View
      liveDataVolumeLevel.value = volumeLevel

      //本日成交量較昨日少切換狀態 : SwitchStatus
      liveDataVolume5MASwitch.value = if (volume5MASwitch) Enums.SwitchStatus.ON else Enums.SwitchStatus.OFF
      //按鈕6個 選項 View
      liveDataVolume5MALevel.value = volume5MALevel

      //偏弱空方切換狀態 : SwitchStatus
      liveDataMovingAverageSwitch.value = if (movingAverageSwitch) Enums.SwitchStatus.ON else Enums.SwitchStatus.OFF
      //只用主要字串: 0 or 1 2 3 or 5
      liveDataMaLineCount.value = priceLowerThanMaLineCount

      //股本切換狀態 : SwitchStatus
      liveDataShareCapitalSwitch.value = if (shareCapitalSwitch) Enums.SwitchStatus.ON else Enums.SwitchStatus.OFF
      // 小型股 中小型股 大型股 true false View
      liveDataMinShareCapital.value = if (minShareCapital) Enums.SwitchStatus.ON else Enums.SwitchStatus.OFF
      liveDataMidShareCapital.value = if (midShareCapital) Enums.SwitchStatus.ON else Enums.SwitchStatus.OFF
      liveDataMaxShareCapital.value = if (maxShareCapital) Enums.SwitchStatus.ON else Enums.SwitchStatus.OFF

      //當日股價切換狀態 : SwitchStatus
      liveDataTodayPriceSwitch.value = if (todayPriceSwitch) Enums.SwitchStatus.ON else Enums.SwitchStatus.OFF
      // 不漲反跌：on off
      liveDataTodayHigher.value = if (todayHigher) Enums.SwitchStatus.ON else Enums.SwitchStatus.OFF
      // 開高走低：on off
      liveDataTodayLower.value = if (todayLower) Enums.SwitchStatus.ON else Enums.SwitchStatus.OFF
      //三線扭結：on off
      liveThreeLineTwisted.value = if (threeLineTwisted) Enums.SwitchStatus.ON else Enums.SwitchStatus.OFF

      // 期貨：on off
      liveDataHasFuture.value = if (hasFuture) Enums.SwitchStatus.ON else Enums.SwitchStatus.OFF
      // 篩選可發行權證：on off
      liveDataHasWarrant.value = if (hasWarrant) Enums.SwitchStatus.ON else Enums.SwitchStatus.OFF
      //篩選可當沖商品：on off
      liveDataDayTradeAvailable.value = if (dayTradeAvailable) Enums.SwitchStatus.ON else Enums.SwitchStatus.OFF

    }

    //endregion

  }

  // 我的自選清單下拉選單 on selected listener
  fun setMonitorTarget(optionIndex: Int) {
    // Only updates uiMonitorTarget; nothing is sent or stored until save() runs.
    uiMonitorTarget = when (optionIndex) {
      0 -> {
        FilterMonitorTarget.TaiwanListedCompanyAtMarket()
      }
      1 -> {
        FilterMonitorTarget.FuturesAndWarrant()
      }
      2 -> {
        FilterMonitorTarget.DayTradeAvailable()
      }
      else -> {
        // Any index above 2, or below 0, lands here; with three fixed entries, option 4 selects
        // customGroups[1], and an index past the end of customGroups throws
        // IndexOutOfBoundsException.
        FilterMonitorTarget.MySelectionStocks(customGroupDocNo = customGroups[optionIndex - sizeOfMonitorOptionsFromResource].docNo)
      }
    }
  }


  // 滑動選單=off，若技術操盤邏輯都是off => true
  fun checkIfAllTechStrategySwitchesOff(): Boolean {
    // Reads the editable copy, not the LiveData, and checks only the four technical switches; the
    // strategy logic operator plays no part.
    if (uiFilterSetting.granvilleBreak) {
      return false
    }
    if (uiFilterSetting.granvilleHead) {
      return false
    }
    if (uiFilterSetting.newLowForm) {
      return false
    }
    if (uiFilterSetting.inBearMarket) {
      return false
    }
    return true
  }


  fun save() {
    // 更新ui條件 filter value object
    AnalyticService.updateFilterMonitorTargets(this.uiMonitorTarget)
    AnalyticService.updateShortFilter(this.uiFilterSetting)

    // Both stay null for the three fixed targets, so the request then carries no symbol lists.
    var listOfStockIds: ArrayList<String>? = null
    var listOfStockIdsWithStatusCode: ArrayList<String>? = null


    // 要更新哪些股票的條件狀態？只有我的自選才需要打api驗證且塞符號字串進去，其他都不用
    // 驗證 我的自選只要 symbol 符號
    if (uiMonitorTarget is FilterMonitorTarget.MySelectionStocks) {
      val currentCustomGroup = customGroups.firstOrNull { group ->
        group.docNo == (uiMonitorTarget as FilterMonitorTarget.MySelectionStocks).customGroupDocNo
      }
      if (currentCustomGroup != null) {
        listOfStockIds = currentCustomGroup.itemList
        // One "0" per symbol keeps the two lists the same length; a group holding ["A", "B"] sends
        // ["0", "0"].
        listOfStockIdsWithStatusCode = ArrayList(listOfStockIds!!.map { symbol: String ->
          return@map "0"
        })
      }
    }
    // 若監控族群有變，在去取法人最新資料前，全清空，以利後面update
    if (originMonitorTarget != uiMonitorTarget) {
      BoringChanService.getInstance().shortConditionsStatus.onNext(arrayListOf())
    }

    // 預設條件都符合
    SymbolFilterStatusTable.getInstance().shortAllStatusCode = 0
    // 若是我的自選清單，就groupDocNo與symbols為別為符號與個數 ，反之，若不是我的自選清單，就groupDocNo、symbols = null
    val subscribe = BoringChanService.getInstance().getSymbolFilterConditionStatus(Enums.LongOrShort.Short, uiMonitorTarget.getApiParam(), 0, listOfStockIds, listOfStockIdsWithStatusCode, TAG)
      .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
      .subscribe(object : Consumer<Result<GetSymbolsConditionStatusResult, FuelError>> {
        override fun accept(result: Result<GetSymbolsConditionStatusResult, FuelError>) {
          // Only the Success branch writes to the table, the service or the helper; Failure just
          // logs and reports.
          when (result) {
            is Result.Success -> {
              val symbolsConditionStatusResult = result.value
              // 寫table 更新監控盤
              SymbolFilterStatusTable.getInstance().saveShortMonitorTarget(uiMonitorTarget)
              // 先清空
              SymbolFilterStatusTable.getInstance().clearShortSelectionStocks()
              // 我的自選才須保存symbols
              if (uiMonitorTarget is FilterMonitorTarget.MySelectionStocks) {
                // listOfStockIds is non-null here only when the group was found at the start of
                // save. A missing group leaves the saved symbols empty.
                listOfStockIds?.let { SymbolFilterStatusTable.getInstance().updateShortSelectionStocks(it) }
              }
              // 抓到最新符號狀態后，才會更新 ui
              BoringChanService.getInstance().updateShortSymbolsFilterConditionStatus(symbolsConditionStatusResult.filterConditionsStatus)
              // 更新條件
              ConditionFilterHelper.instance.saveShortFilterSettings(uiFilterSetting)
              // isSuccess comes from the response body, so a delivered response can still report
              // false here even though the data above was already saved.
              liveDataApiResult.value = ApiResult(symbolsConditionStatusResult.isSuccess, "")
            }
            is Result.Failure -> {
              val error = result.error
              Log.e(TAG, "symbolsConditionStatusResult fail")
              // A null localized message becomes an empty string.
              liveDataApiResult.value = ApiResult(false, error.localizedMessage ?: "")
            }
          }

        }
      })

    // Tracked so onCleared can cancel a request still in flight, after which its callback no
    // longer sets the LiveData.
    subscribe.addTo(disposables)

  }


  /**
   * Public entry to the same cleanup as onCleared, which ViewModel declares protected.
   */
  fun onClean() {
    onCleared()
  }

  override fun onCleared() {
    // clear() disposes the pending subscriptions but leaves the container open, so a save() after
    // onClean still subscribes normally.
    disposables.clear()
    super.onCleared()
  }
}
