/*
 * Wraps each BoringChan request in a Client.post call that returns an Observable of a Result, and
 * keeps the per-user state those calls feed in BehaviorSubjects and relays. loadInitData must run
 * after login: it fills the sorting relays from storage, lists the monitors and registers symbols,
 * then loads both condition statuses, which need the groups loaded first. Monitor calls update
 * subjectMonitors only when the server reports success, so views subscribed to it or to
 * observableIdsInMonitor follow each change. clear() cancels a running load and drops the
 * singleton.
 */
package cmoney.com.boringchan.network

import android.liqi.com.library.cmoney.client.network.Client
import android.liqi.com.library.cmoney.client.service.AppService
import android.liqi.com.library.cmoney.client.service.MobileService
import android.liqi.com.library.finance.service.SymbolService
import android.liqi.com.library.manager.SharedManager
import android.liqi.com.library.utility.StorageCacheManager
import android.util.Log

import cmoney.com.boringchan.model.AppNotice
import cmoney.com.boringchan.model.BoringChanSymbol
import cmoney.com.boringchan.model.FilterMonitorTarget
import cmoney.com.boringchan.model.MonitorDetail
import cmoney.com.boringchan.model.api.ApiResult
import cmoney.com.boringchan.model.api.FilterConditionsStatus
import cmoney.com.boringchan.model.api.GetSymbolsConditionStatusResult
import cmoney.com.boringchan.model.api.Monitor
import cmoney.com.boringchan.model.api.MonitorStrategy
import cmoney.com.boringchan.network.request.ActiveMonitorRequest
import cmoney.com.boringchan.network.request.AddOrModifyMonitorRequest
import cmoney.com.boringchan.network.request.BoringChanMarketDayK
import cmoney.com.boringchan.network.request.BoringChanRequest
import cmoney.com.boringchan.network.request.BoringChangIndexWeekKChartRequest
import cmoney.com.boringchan.network.request.BoringChangKChartRequest
import cmoney.com.boringchan.network.request.BoringChangMarketIndexDayKRequest
import cmoney.com.boringchan.network.request.DeleteMonitorRequest
import cmoney.com.boringchan.network.request.GetAppNoticeRequest
import cmoney.com.boringchan.network.request.GetFilterConditionsStatusRequest
import cmoney.com.boringchan.network.request.GetMonitorDetailRequest
import cmoney.com.boringchan.network.request.GetMonitorListRequest
import cmoney.com.boringchan.network.request.SetAppNoticeRequest
import cmoney.com.boringchan.network.request.StockShortInfoRequest
import cmoney.com.boringchan.service.SymbolFilterStatusTable
import cmoney.com.boringchan.utility.SharedPreferenceManager
import cmoney.com.boringchan.utils.Constant
import cmoney.com.boringchan.utils.Enums
import cmoney.com.boringchan.utils.SortingHelper

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.success
import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject

/**
 * The app's service over the BoringChan requests (network/request), sent through the client SDK's
 * shared Client like the SDK's own services. It also holds the per-user state built from them: the
 * long/short condition statuses, the list sorting methods and the user's monitors. Registered with
 * SharedManager, so a logout drops it and the next access builds a fresh one.
 */
class BoringChanService private constructor() : SharedManager.SharedProtocol {

    companion object {
        private const val TAG = "BoringChanService"

        private var privateInstance: BoringChanService? = null

        /**
         * The first call builds the instance and registers it, so SharedManager can later call
         * clear(). Every later call returns that same object until clear() nulls it.
         */
        fun getInstance(): BoringChanService {
            if (privateInstance == null) {
                privateInstance = BoringChanService()
                SharedManager.instance.sharedInstances.add(privateInstance!!)
            }
            return privateInstance!!
        }

        // The same instance as getInstance(); its getter has a JVM name of its own so the two do
        // not clash.
        val instance: BoringChanService
            @JvmName("sharedInstance") get() = getInstance()
    }

    /**
     * Read on first use, so Client.instance is not touched until a request method or a stock-set
     * getter runs.
     */
    private val client: Client by lazy {
        Client.instance
    }

    /**
     * Holds only the connection opened by loadInitData; clear() disposes it, which stops a load
     * still in flight.
     */
    private val disposables = CompositeDisposable()

    /** 選多: the condition status of every stock the long side watches */
    val longConditionsStatus: BehaviorSubject<ArrayList<FilterConditionsStatus.LongSymbol>> =
        BehaviorSubject.createDefault(arrayListOf())

    /** 選空 */
    val shortConditionsStatus: BehaviorSubject<ArrayList<FilterConditionsStatus.ShortSymbol>> =
        BehaviorSubject.createDefault(arrayListOf())

    /** Filled from storage by loadInitData. */
    val relayLongCurrentSortingMethod: BehaviorRelay<SortingHelper.SortingMethod> = BehaviorRelay.create()
    val relayShortCurrentSortingMethod: BehaviorRelay<SortingHelper.SortingMethod> = BehaviorRelay.create()

    /** Setting one stores it and passes it on to its relay. */
    var longCurrentSortingMethod: SortingHelper.SortingMethod
        get() = relayLongCurrentSortingMethod.value ?: SortingHelper.SortingMethod.BY_TIME_DESC
        set(value) {
            // Stored by enum constant name, the form readSortingMethod matches against on the next
            // loadInitData.
            StorageCacheManager.putString(Constant.StorageKey.LongCurrentSortingMethod, value.name)
            relayLongCurrentSortingMethod.accept(value)
        }

    /**
     * Until loadInitData fills the relay its value is null, so the getter answers BY_TIME_DESC;
     * storing and emitting happen in the setter only.
     */
    var shortCurrentSortingMethod: SortingHelper.SortingMethod
        get() = relayShortCurrentSortingMethod.value ?: SortingHelper.SortingMethod.BY_TIME_DESC
        set(value) {
            StorageCacheManager.putString(Constant.StorageKey.ShortCurrentSortingMethod, value.name)
            relayShortCurrentSortingMethod.accept(value)
        }

    /** The user's monitors as the server last listed them, changed in place by activate and delete. */
    val subjectMonitors: BehaviorSubject<ArrayList<Monitor>> = BehaviorSubject.createDefault(arrayListOf())

    /** The codes of the stocks that have a monitor. */
    val observableIdsInMonitor: Observable<Set<String>> =
        subjectMonitors.map { monitors -> monitors.map { it.commKey }.toSet() }

    /** 期貨股 */
    val stockFuturesSet: Observable<Result<HashSet<String>, FuelError>>
        get() = client.post(StockShortInfoRequest(BoringChanRequest.DtNo.FUTURES))

    /** 權證股 */
    val stockWarrantSet: Observable<Result<HashSet<String>, FuelError>>
        get() = client.post(StockShortInfoRequest(BoringChanRequest.DtNo.WARRANT))

    /** 可當沖股 */
    val stockDayTradeSet: Observable<Result<HashSet<String>, FuelError>>
        get() = client.post(StockShortInfoRequest(BoringChanRequest.DtNo.DAY_TRADE))

    /**
     * Loads what the main screens need after login: the stored sorting methods, the custom groups,
     * the monitors, then the long and short condition statuses of the stored monitor targets. The
     * load starts at once, whether or not the result is subscribed; the Observable emits once when
     * it is done, true if every request succeeded.
     */
    fun loadInitData(): Observable<Boolean> {
        // Filled synchronously from storage before any request starts, so the sorting getters and
        // relay subscribers have a value while the network load is pending.
        relayLongCurrentSortingMethod.accept(readSortingMethod(Constant.StorageKey.LongCurrentSortingMethod))
        relayShortCurrentSortingMethod.accept(readSortingMethod(Constant.StorageKey.ShortCurrentSortingMethod))

        // zip waits for one item from each source, and take(1) stops the group and monitor streams
        // after their first item. The flag is true only if all three succeeded: for example,
        // groups true, monitors Failure and symbols true give false. flatMap still loads both
        // statuses either way.
        val loading = Observables.zip(
            GroupStockService.instance.loadDataAndCheckIsRequestSuccess().take(1),
            getMonitors().take(1),
            loadSymbols()
        ) { isGroupLoaded, monitorsResult, isSymbolsLoaded -> isGroupLoaded && monitorsResult is Result.Success && isSymbolsLoaded }
            // The statuses come after the groups, which give the stocks of a custom-group target.
            .flatMap { isLoaded ->
                Observables.zip(
                    loadConditionsStatus(Enums.LongOrShort.Long),
                    loadConditionsStatus(Enums.LongOrShort.Short)
                ) { isLongLoaded, isShortLoaded -> isLoaded && isLongLoaded && isShortLoaded }
            }
            .replay(1)
        // replay(1) with connect() starts the load now and keeps the final Boolean, so a
        // subscriber arriving after completion still receives it; the connection goes into
        // disposables for clear().
        loading.connect().addTo(disposables)
        return loading
    }

    /**
     * Registers with SymbolService a BoringChanSymbol for every listed stock of the pick targets, with
     * its day-trade flag, its DtNo 3750389 row and its stored name; a symbol already registered is kept.
     */
    private fun loadSymbols(): Observable<Boolean> = Observables.zip(
        AppService.getInstance().getTarget().take(1),
        MobileService.getInstance().getDtNo3750389Set().take(1)
    ) { targetResult, dtNoResult ->
        val target = targetResult.component1() ?: return@zip false
        // Keyed by stock number; if the DtNo request failed, the map is empty and every symbol's
        // data3750389 becomes null.
        val rows = dtNoResult.component1().orEmpty().associateBy { it.stockNo }
        val names = SharedPreferenceManager.instance.getStockNameList().associate { it.code to it.name }
        // A code already registered as a BoringChanSymbol reuses that object and keeps its state;
        // a code registered as any other type gets a new BoringChanSymbol.
        SymbolService.initSymbols(ArrayList(target.TseAndOtc.map { code ->
            ((SymbolService.getSymbol(code) as? BoringChanSymbol) ?: BoringChanSymbol(code)).apply {
                isDayTradable = code in target.DayTrade
                data3750389 = rows[code]
                // A name the symbol already carries wins over the stored list; a code missing from
                // the list leaves the name null.
                if (name == null) name = names[code]
            }
        }))
        // Success here reflects the DtNo request only; a failed target request has already
        // returned false above without registering anything.
        dtNoResult is Result.Success
    }

    /**
     * Requests the condition status of one side (條件達成狀態). commKeys and statusCodes are sent for
     * my selection stocks only; tag names the caller in the log.
     */
    fun getSymbolFilterConditionStatus(
        longOrShort: Enums.LongOrShort,
        monitorType: Int,
        allStatusCode: Int,
        commKeys: ArrayList<String>?,
        statusCodes: ArrayList<String>?,
        tag: String
    ): Observable<Result<GetSymbolsConditionStatusResult, FuelError>> {
        Log.d(TAG, "getSymbolFilterConditionStatus from $tag: $longOrShort, monitorType $monitorType")
        // The Result comes straight back and neither status subject is touched here; callers merge
        // it with the update methods.
        return client.post(GetFilterConditionsStatusRequest(longOrShort, monitorType, allStatusCode, commKeys, statusCodes))
    }

    /**
     * The server sends the statuses that changed only, so they replace the stored entries of the
     * same code and the other entries stay.
     */
    fun updateLongSymbolsFilterConditionStatus(statuses: List<FilterConditionsStatus>) {
        // LinkedHashMap keeps insertion order, so stored entries keep their places and new codes
        // go to the end. For example, stored [A, B] merged with [B', C] gives [A, B', C].
        val merged = LinkedHashMap<String, FilterConditionsStatus.LongSymbol>()
        longConditionsStatus.value?.forEach { merged[it.code] = it }
        // Only LongSymbol entries are taken; ShortSymbol items in the same list are dropped here.
        statuses.filterIsInstance<FilterConditionsStatus.LongSymbol>().forEach { merged[it.code] = it }
        // A new list is emitted and the previous list is left as it was.
        longConditionsStatus.onNext(ArrayList(merged.values))
    }

    /**
     * Same merge as the long side, keeping ShortSymbol entries only.
     */
    fun updateShortSymbolsFilterConditionStatus(statuses: List<FilterConditionsStatus>) {
        val merged = LinkedHashMap<String, FilterConditionsStatus.ShortSymbol>()
        shortConditionsStatus.value?.forEach { merged[it.code] = it }
        statuses.filterIsInstance<FilterConditionsStatus.ShortSymbol>().forEach { merged[it.code] = it }
        shortConditionsStatus.onNext(ArrayList(merged.values))
    }

    /** Lists the user's monitors; a successful list is passed on to subjectMonitors. */
    fun getMonitors(): Observable<Result<ArrayList<Monitor>, FuelError>> {
        // Only a Success replaces the list; a Failure passes downstream and leaves subjectMonitors
        // at its last value.
        return client.post(GetMonitorListRequest())
            .doOnNext { result -> result.success { subjectMonitors.onNext(it) } }
    }

    /**
     * Switches a monitor on or off. When the server accepts, the listed monitor takes the new
     * state before the result goes on, and subjectMonitors emits the list again.
     */
    fun activeMonitor(conditionId: Long, isActive: Boolean): Observable<Result<ApiResult, FuelError>> {
        return client.post(ActiveMonitorRequest(conditionId, isActive))
            .doOnNext { result ->
                result.success { apiResult ->
                    val monitors = subjectMonitors.value
                    // Both the transport Result and the server's isSuccess flag must hold;
                    // otherwise the list stays as it was.
                    if (apiResult.isSuccess && monitors != null) {
                        // Mutates the Monitor objects inside the current list and re-emits that
                        // same list instance, so subscribers receive the identical reference with
                        // changed contents.
                        monitors.filter { it.conditionId == conditionId }.forEach { it.isActive = isActive }
                        subjectMonitors.onNext(monitors)
                    }
                }
            }
    }

    /** Deletes a monitor; when the server accepts, it leaves subjectMonitors too. */
    fun deleteMonitor(conditionId: Long): Observable<Result<ApiResult, FuelError>> {
        return client.post(DeleteMonitorRequest(conditionId))
            .doOnNext { result ->
                result.success { apiResult ->
                    val monitors = subjectMonitors.value
                    if (apiResult.isSuccess && monitors != null) {
                        // Unlike activeMonitor, this emits a new filtered list and the old
                        // instance keeps the deleted monitor. An id that matches nothing still
                        // emits an unchanged copy.
                        subjectMonitors.onNext(ArrayList(monitors.filter { it.conditionId != conditionId }))
                    }
                }
            }
    }

    fun addMonitor(strategy: MonitorStrategy, commKey: String): Observable<ApiResult> {
        // No conditionId is passed, so the request keeps its default for that field.
        return saveMonitor(AddOrModifyMonitorRequest(strategy = strategy, commkey = commKey))
    }

    fun modifyMonitor(conditionId: Long, strategy: MonitorStrategy, commKey: String): Observable<ApiResult> {
        // Same request type as addMonitor, here given the condition id as its first argument.
        return saveMonitor(AddOrModifyMonitorRequest(conditionId, strategy, commKey))
    }

    fun getMonitorDetail(conditionId: Long, strategyId: Int): Observable<Result<MonitorDetail, FuelError>> {
        return client.post(GetMonitorDetailRequest(conditionId, strategyId))
    }

    /** The raw DtNo body (Data rows) of a stock's day/week, plain or adjusted, K chart. */
    fun getKChart(chartType: Enums.KChartType, stockId: String): Observable<Result<String, FuelError>> {
        return client.post(BoringChangKChartRequest(stockId, chartType))
    }

    /** 大盤日K */
    fun getMarketIndexDayK(commKey: String): Observable<Result<List<BoringChanMarketDayK>, FuelError>> {
        return client.post(BoringChangMarketIndexDayKRequest(commKey))
    }

    /** 大盤週K, the raw DtNo body */
    fun getIndexWeekKChart(indexId: String): Observable<Result<String, FuelError>> {
        return client.post(BoringChangIndexWeekKChartRequest(indexId))
    }

    /** The app's notice items (雲端監控) and whether the user subscribes to each. */
    fun getAppNotice(appId: Long): Observable<Result<List<AppNotice>, FuelError>> {
        return client.post(GetAppNoticeRequest(appId))
    }

    fun setAppNotice(appNotice: AppNotice, isSubscribed: Boolean): Observable<Result<ApiResult, FuelError>> {
        // Sends the subscription flag for one notice and returns the server's ApiResult unchanged;
        // no local state is updated.
        return client.post(SetAppNoticeRequest(appNotice, isSubscribed))
    }

    /**
     * A failed request becomes a failed ApiResult with the error's message; a saved monitor lists
     * the monitors again before its result goes on, so the list shows it.
     */
    private fun saveMonitor(request: AddOrModifyMonitorRequest): Observable<ApiResult> {
        // Turns the Result into a plain ApiResult stream, so callers never see a FuelError. A
        // Failure becomes ApiResult(false, message), with an empty message when the error has
        // none.
        return client.post(request).flatMap { result ->
            when (result) {
                is Result.Success -> {
                    val apiResult = result.value
                    // The saved result is emitted once per item of the relisting, whether that
                    // list request succeeds or fails. A refused save (isSuccess false) skips the
                    // relisting.
                    if (apiResult.isSuccess) getMonitors().map { apiResult } else Observable.just(apiResult)
                }
                is Result.Failure -> Observable.just(ApiResult(false, result.error.localizedMessage ?: ""))
            }
        }
    }

    /**
     * Requests the full status of one side's stored monitor target (all-status code 0, a "0" code
     * for each stock) and passes it on; a custom-group target first takes the group's current
     * stocks as its selection stocks.
     */
    private fun loadConditionsStatus(longOrShort: Enums.LongOrShort): Observable<Boolean> {
        val table = SymbolFilterStatusTable.instance
        val isLong = longOrShort == Enums.LongOrShort.Long
        // Read at call time, so the status load follows whichever target the table holds when
        // loadInitData runs.
        val target = if (isLong) table.longMonitorTarget else table.shortMonitorTarget
        var commKeys: ArrayList<String>? = null
        var statusCodes: ArrayList<String>? = null

        // Only a custom-group target sends codes; for other targets, commKeys and statusCodes stay
        // null. If the group's docNo is not in allCustomGroup, they also stay null and the table's
        // selection stocks are not updated.
        if (target is FilterMonitorTarget.MySelectionStocks) {
            GroupStockService.instance.allCustomGroup
                .find { it.docNo == target.customGroupDocNo }
                ?.let { group ->
                    if (isLong) table.updateLongSelectionStocks(group.itemList) else table.updateShortSelectionStocks(group.itemList)
                    commKeys = ArrayList(group.itemList)
                    // One "0" per stock, matching commKeys by position: a group [2330, 2317] sends
                    // statusCodes ["0", "0"].
                    statusCodes = ArrayList(group.itemList.map { "0" })
                }
        }

        // target.getApiParam() becomes monitorType, and this service's own TAG is the log tag.
        return getSymbolFilterConditionStatus(longOrShort, target.getApiParam(), 0, commKeys, statusCodes, TAG)
            .map { result ->
                result.success {
                    if (isLong) updateLongSymbolsFilterConditionStatus(it.filterConditionsStatus)
                    else updateShortSymbolsFilterConditionStatus(it.filterConditionsStatus)
                }
                // Every emission is mapped to a Boolean after merging, so the zip in loadInitData
                // pairs one flag per side.
                result is Result.Success
            }
    }

    /** A stored name that is no longer a sorting method falls back to newest trigger time first. */
    private fun readSortingMethod(key: String): SortingHelper.SortingMethod {
        // The match is by exact constant name, so a stored "BY_TIME_DESC" returns that constant.
        val name = StorageCacheManager.getString(key)
        return SortingHelper.SortingMethod.values().firstOrNull { it.name == name }
            ?: SortingHelper.SortingMethod.BY_TIME_DESC
    }

    /**
     * Disposing first stops a pending loadInitData from writing into subjects of an instance that
     * is being dropped; the next getInstance then builds new, empty subjects.
     */
    override fun clear() {
        disposables.clear()
        privateInstance = null
    }
}
