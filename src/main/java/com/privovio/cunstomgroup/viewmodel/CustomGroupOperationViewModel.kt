/*
 * Exposes a user's stock groups to the UI and forwards every group or stock edit to the provider,
 * which reports back through the listener callbacks below. Each public request sets isDataChange
 * and calls the provider. Each success callback clears the matching error LiveData and republishes
 * the provider's cache into groupData. groupData feeds editEntryData, which turns stock keys into
 * display rows using the key-name cache. Failures reach onError, which republishes the cache and
 * sends the error either to the first-load error LiveData or to the other-error event.
 */
package com.privovio.cunstomgroup.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.privovio.android_analytics.AnalyticAdapter
import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.cunstomgroup.livedata.NotifyOnlyBeforeObserverLiveEvent
import com.privovio.cunstomgroup.livedata.NotifyOnlyBeforeObserverMutableLiveEvent
import com.privovio.cunstomgroup.logevent.edit.EditCustomGroup
import com.privovio.cunstomgroup.model.group.CustomGroupApi
import com.privovio.cunstomgroup.model.group.CustomGroupData
import com.privovio.cunstomgroup.model.group.CustomGroupProvider
import com.privovio.cunstomgroup.model.group.CustomGroupProvider.Error
import com.privovio.cunstomgroup.model.group.CustomGroupProvider.PageType
import com.privovio.cunstomgroup.model.group.CustomGroupProvider.PageType.EDIT_CUSTOMGROUP
import com.privovio.cunstomgroup.model.group.ICustomGroupProvider
import com.privovio.cunstomgroup.model.group.OnCustomGroupProviderFinish
import com.privovio.cunstomgroup.model.keynamemap.GetKeyNameMap
import com.privovio.cunstomgroup.model.search.room.StockSourceType
import com.privovio.cunstomgroup.recyclerview.edit.stocklist.EditStockEntry

import kotlinx.coroutines.launch

/**
 * 自選股群組操作的 ViewModel
 * 包含 取得/新增/刪除/排序/重新命名群組，以及群組內股票的新增/刪除/排序/搬移
 */
class CustomGroupOperationViewModel constructor(
    private val apiParam: MemberApiParam,
    private val operationProvider: ICustomGroupProvider,
    private val getKeyNameMap: GetKeyNameMap,
    private val pageType: PageType = PageType.MAIN,
    private val sourceType: StockSourceType
) : ViewModel(), OnCustomGroupProviderFinish {

    companion object {
        /**
         * Shown as a stock's name when the name map has no entry for its key at the moment
         * editEntryData is computed.
         */
        private const val DEFAULT_NAME = "-"
    }

    /**
     * Set to true by every request method and by refreshUIFromCache. It is never set back to false
     * in this class, so once set it stays true for the rest of this ViewModel's life.
     */
    var isDataChange = false

    /**
     * Lets only one getMap coroutine run at a time. It is cleared after getMap returns, whether
     * the result succeeded or not.
     */
    private var isFetchKeyNameMap = false

    /**第一次取得資料時發生錯誤 */
    private val _getCustomGroupError: MutableLiveData<Error?> by lazy {
        // Null means no error. onError sets it for fetch failures, and resetError sets it back to
        // null.
        MutableLiveData<Error?>().apply { value = null }
    }

    /**執行API時出錯 */
    private val _getCustomGroupOtherError: NotifyOnlyBeforeObserverMutableLiveEvent<Error?> by lazy {
        // Starts as null. onError sets it for failures of any other API, and resetError clears it
        // after a successful edit.
        NotifyOnlyBeforeObserverMutableLiveEvent<Error?>().apply { value = null }
    }

    /**自選群組內容 */
    private val _groupData: MutableLiveData<List<CustomGroupData>> by lazy {
        // Seeded from the provider's cache on first access, so observers see the cached groups
        // before any callback arrives.
        MutableLiveData<List<CustomGroupData>>().apply { value = operationProvider.getData() }
    }

    /**自選股群組內容 */
    val groupData: LiveData<List<CustomGroupData>> by lazy {
        _groupData
    }

    /**自選股群組Key-Name */
    private val _keyNameMap: MutableLiveData<Map<String, Pair<String, String>>> by lazy {
        MutableLiveData<Map<String, Pair<String, String>>>().apply {
            // If the cache is valid for sourceType, a fetch is started first. Either way, the
            // initial value is whatever the cache holds now, and a later successful fetch
            // overwrites it.
            if (getKeyNameMap.cache.isValid(sourceType))
                fetchKeyNameMap()
            value = getKeyNameMap.cache.value
        }
    }

    /**編輯自選股內容 */
    val editEntryData: LiveData<List<List<EditStockEntry>>> = Transformations.map(groupData) { groupDataList ->
        val nameMap = getKeyNameMap.cache.value
        // Reads names from the cache rather than from keyNameMap. A newly fetched map therefore
        // only appears after groupData changes again. Example: a group with stocks [A, B] and a
        // cache holding only A → (x, Alpha) yields rows (A, "Alpha") and (B, "-").
        groupDataList.toList().map { customGroupData ->
            customGroupData.stockList.map {
                EditStockEntry(it, nameMap[it]?.second ?: DEFAULT_NAME)
            }
        }
    }

    init {
        // Runs after the property initializers above, so editEntryData and groupData already exist
        // when provider callbacks start arriving.
        operationProvider.setListener(this)
    }

    /**取得第一次自選股群組內容發生錯誤 */
    val getCustomGroupError: LiveData<Error?>
        get() = _getCustomGroupError

    /**執行API時出錯 */
    val getCustomGroupOtherError: NotifyOnlyBeforeObserverLiveEvent<Error?>
        get() = _getCustomGroupOtherError

    /**取得自選股股票代號和名稱 */
    val keyNameMap: LiveData<Map<String, Pair<String, String>>>
        get() = _keyNameMap

    /**清除暫存的資料 */
    fun clearData() {
        // Only the provider's cache is cleared. groupData keeps its last list until a callback or
        // refreshUIFromCache publishes again.
        operationProvider.clearData()
    }

    /**從伺服器取得自選股資料 */
    fun fetchCustomGroupFromServer() {
        // Results come back through onFetchCustomGroupFromServer or onError, not through a return
        // value.
        isDataChange = true
        operationProvider.fetchCustomGroupFromServer()
    }

    /**
     * 新增股票在群組內
     * @param docNo 自選股群組的群組Key
     * @param commKey 新增的股票代號
     */
    fun addStockInGroup(docNo: Int, commKey: String) {
        isDataChange = true
        // groupData changes only when onAddStockInGroup or onError publishes the provider's cache.
        // The same pattern holds for every request method below.
        operationProvider.addStockInGroup(docNo, commKey)
    }

    /**
     * 刪除群組內的股票
     * @param docNo 自選股群組的群組Key
     * @param commKey 刪除的股票代號
     */
    fun deleteStockInGroup(docNo: Int, commKey: String) {
        isDataChange = true
        operationProvider.deleteStockInGroup(docNo, commKey)
    }

    /**
     * 群組內的股票排序
     * @param docNo 自選股群組的群組Key
     * @param stockList 排序後的股票代號List
     */
    fun sortStockInGroup(docNo: Int, stockList: List<String>) {
        isDataChange = true
        operationProvider.sortStockInGroup(docNo, stockList)
    }

    /**
     * 新增自選股群組
     * @param docName 群組名稱
     */
    fun addCustomGroup(docName: String) {
        isDataChange = true
        operationProvider.addCustomGroup(docName)
    }

    /**
     * 刪除自選股群組
     * @param docNo 自選股群組的群組Key
     */
    fun deleteCustomGroup(docNo: Int) {
        isDataChange = true
        operationProvider.deleteCustomGroup(docNo)
    }

    /**
     * 自選股群組排序
     * @param docNoList 排序後的docNo
     */
    fun sortCustomGroup(docNoList: List<Int>) {
        isDataChange = true
        operationProvider.sortCustomGroup(docNoList)
    }

    /**
     * 自選股群組重新命名
     * @param docNo 自選股群組的群組Key
     * @param newDocName 群組名稱
     */
    fun renameCustomGroup(docNo: Int, newDocName: String) {
        isDataChange = true
        operationProvider.renameCustomGroup(docNo, newDocName)
    }

    /**
     * 股票搬移群組.
     * @param fromNo 原先群組Key
     * @param toNo   搬移到哪個群組
     * @param toKey  群組內要新增的股票代號key
     */
    fun transferStockToAnotherGroup(fromNo: Int, toNo: Int, toKey: String) {
        isDataChange = true
        // The outcome is reported through onTransferStockToAnotherGroup, or through onError on
        // failure.
        operationProvider.transferStockToAnotherGroup(fromNo, toNo, toKey)
    }

    /**
     * 取得快取內的自選股資料
     */
    fun getCacheCustomGroupData(): List<CustomGroupData> {
        // Returns the provider's cache synchronously. This can differ from groupData's current
        // value until a callback publishes it.
        return operationProvider.getData()
    }

    /**
     * 直接取快取的值來更新 UI，來同步 LiveData
     */
    fun refreshUIFromCache() {
        isDataChange = true
        // Launching on viewModelScope runs the LiveData write on its main dispatcher. The write
        // therefore happens on the main thread even when the caller is not.
        viewModelScope.launch { _groupData.value = operationProvider.getData() }
    }

    /**取得股票代號與名稱對照，成功時更新 keyNameMap */
    fun fetchKeyNameMap() {
        // A call made while a fetch is still running is dropped rather than queued.
        if (isFetchKeyNameMap)
            return

        isFetchKeyNameMap = true
        viewModelScope.launch {
            // A failed result leaves the previous map in place.
            getKeyNameMap.getMap(apiParam, sourceType).onSuccess {
                _keyNameMap.value = it
            }
            isFetchKeyNameMap = false
        }
    }

    override fun onUpdateCustomGroupCache(error: CustomGroupProvider.Error?) {
        // A non-null error is ignored here. Only onError writes to the error LiveData.
        if (error != null)
            return

        // A successful cache update means usable data exists, so the first-load error is cleared
        // before the cache is published.
        resetError(CustomGroupApi.API.FetchCustomGroupFromServer)
        viewModelScope.launch { _groupData.value = operationProvider.getData() }
    }

    override fun onFetchCustomGroupFromServer(error: CustomGroupProvider.Error?) {
        if (error != null)
            return

        resetError(CustomGroupApi.API.FetchCustomGroupFromServer)
        viewModelScope.launch { _groupData.value = operationProvider.getData() }
    }

    override fun onAddCustomGroup(error: CustomGroupProvider.Error?) {
        if (error != null)
            return

        // Clears both error channels. AddCustomGroup maps to the other-error event, and
        // FetchCustomGroupFromServer maps to the first-load error.
        resetError(CustomGroupApi.API.AddCustomGroup, CustomGroupApi.API.FetchCustomGroupFromServer)
        // Analytics events are logged only on the edit page. Every other page type falls through
        // to the empty branch.
        when (pageType) {
            EDIT_CUSTOMGROUP -> {
                AnalyticAdapter.logEvent(EditCustomGroup.addGroupSuccess())
            }

            else -> {}
        }
        viewModelScope.launch { _groupData.value = operationProvider.getData() }
    }

    override fun onDeleteCustomGroup(error: CustomGroupProvider.Error?) {
        if (error != null)
            return

        resetError(
            CustomGroupApi.API.DeleteCustomGroup,
            CustomGroupApi.API.FetchCustomGroupFromServer
        )
        when (pageType) {
            EDIT_CUSTOMGROUP -> {
                AnalyticAdapter.logEvent(EditCustomGroup.deleteGroupSuccess())
            }

            else -> {}
        }
        viewModelScope.launch { _groupData.value = operationProvider.getData() }
    }

    override fun onSortCustomGroup(error: CustomGroupProvider.Error?) {
        if (error != null)
            return

        resetError(CustomGroupApi.API.SortCustomGroup, CustomGroupApi.API.FetchCustomGroupFromServer)
        when (pageType) {
            EDIT_CUSTOMGROUP -> {
                AnalyticAdapter.logEvent(EditCustomGroup.sortGroupSuccess())
            }

            else -> {}
        }
        viewModelScope.launch { _groupData.value = operationProvider.getData() }
    }

    override fun onRenameCustomGroup(error: CustomGroupProvider.Error?) {
        if (error != null)
            return

        resetError(
            CustomGroupApi.API.RenameCustomGroup,
            CustomGroupApi.API.FetchCustomGroupFromServer
        )
        when (pageType) {
            EDIT_CUSTOMGROUP -> {
                AnalyticAdapter.logEvent(EditCustomGroup.renameGroupSuccess())
            }

            else -> {}
        }
        viewModelScope.launch { _groupData.value = operationProvider.getData() }
    }

    override fun onAddStockInGroup(error: CustomGroupProvider.Error?) {
        if (error != null)
            return

        // Unlike the other stock callbacks, this one logs no analytics event for any page type.
        resetError(CustomGroupApi.API.AddStockInGroup, CustomGroupApi.API.FetchCustomGroupFromServer)
        viewModelScope.launch { _groupData.value = operationProvider.getData() }
    }

    override fun onDeleteStockInGroup(error: CustomGroupProvider.Error?) {
        if (error != null)
            return

        resetError(
            CustomGroupApi.API.DeleteStockInGroup,
            CustomGroupApi.API.FetchCustomGroupFromServer
        )
        when (pageType) {
            EDIT_CUSTOMGROUP -> {
                AnalyticAdapter.logEvent(EditCustomGroup.deleteStockSuccess())
            }

            else -> {}
        }
        viewModelScope.launch { _groupData.value = operationProvider.getData() }
    }

    override fun onSortStockInGroup(error: CustomGroupProvider.Error?) {
        if (error != null)
            return

        resetError(CustomGroupApi.API.SortStockInGroup, CustomGroupApi.API.FetchCustomGroupFromServer)
        when (pageType) {
            EDIT_CUSTOMGROUP -> {
                AnalyticAdapter.logEvent(EditCustomGroup.sortStockSuccess())
            }

            else -> {}
        }
        viewModelScope.launch { _groupData.value = operationProvider.getData() }
    }

    override fun onTransferStockToAnotherGroup(error: CustomGroupProvider.Error?) {
        if (error != null)
            return

        resetError(
            CustomGroupApi.API.TransferStockToAnotherGroup,
            CustomGroupApi.API.FetchCustomGroupFromServer
        )
        when (pageType) {
            EDIT_CUSTOMGROUP -> {
                AnalyticAdapter.logEvent(EditCustomGroup.moveStockSuccess())
            }

            else -> {}
        }
        viewModelScope.launch { _groupData.value = operationProvider.getData() }
    }

    /**
     * Fetch APIs clear the first-load error, and mutation APIs clear the other-error event. Any
     * other API is ignored, and passing the same API twice just writes null twice.
     */
    private fun resetError(vararg apis: CustomGroupApi.API) {
        // The writes happen inside a coroutine, so they land on viewModelScope's dispatcher like
        // the data updates.
        viewModelScope.launch {
            apis.forEach { api ->
                when (api) {
                    CustomGroupApi.API.FetchCustomGroupRefreshCache,
                    CustomGroupApi.API.FetchCustomGroupFromServer -> {
                        _getCustomGroupError.value = null
                    }

                    CustomGroupApi.API.AddCustomGroup,
                    CustomGroupApi.API.DeleteCustomGroup,
                    CustomGroupApi.API.SortCustomGroup,
                    CustomGroupApi.API.RenameCustomGroup,
                    CustomGroupApi.API.AddStockInGroup,
                    CustomGroupApi.API.DeleteStockInGroup,
                    CustomGroupApi.API.SortStockInGroup,
                    CustomGroupApi.API.TransferStockToAnotherGroup -> {
                        _getCustomGroupOtherError.value = null
                    }

                    else -> {}
                }
            }
        }
    }

    /**
     * The cache is published before the error is routed. Observers therefore see the provider's
     * data as it stands after the failure.
     */
    override fun onError(error: CustomGroupProvider.Error) {
        viewModelScope.launch {
            _groupData.value = operationProvider.getData()

            when (error.api) {
                CustomGroupApi.API.FetchCustomGroupFromServer -> _getCustomGroupError.value = error

                // A refresh-cache failure is shown as a first-load error only on the edit page. On
                // other pages it is dropped.
                CustomGroupApi.API.FetchCustomGroupRefreshCache -> {
                    when (pageType) {
                        EDIT_CUSTOMGROUP -> _getCustomGroupError.value = error
                        else -> {}
                    }
                }

                else -> _getCustomGroupOtherError.value = error
            }
        }
    }

    override fun onCleared() {
        // Cancels the provider's pending remote work before the base class clears the ViewModel.
        // After that, viewModelScope is cancelled, so coroutines launched by late callbacks will
        // not run.
        operationProvider.cancelRemote()
        super.onCleared()
    }
}
