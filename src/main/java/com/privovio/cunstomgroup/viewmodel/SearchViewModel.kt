/*
 * Backs a stock search screen. Typed queries go through a conflated broadcast channel, are
 * debounced, and are searched through SearchModule, with results exposed as LiveData and failures
 * turned into a SearchModule.Error on fetchError. Search history is observed from the Room-backed
 * module, and popular stocks come from a record cached in SharedPreferencesManager that is
 * refreshed from MobileOceanWeb when it is missing or expired. The view model registers itself as
 * the custom group provider's listener in init and turns provider errors into one-time
 * customGroupError values. It cancels the provider's remote work in onCleared.
 */
package com.privovio.cunstomgroup.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.privovio.android_analytics.AnalyticAdapter
import com.privovio.backend2.base.model.exception.EmptyBodyException
import com.privovio.backend2.base.model.exception.ServerException
import com.privovio.backend2.base.model.request.ApiParam
import com.privovio.backend2.mobileocean.service.MobileOceanWeb
import com.privovio.backend2.mobileocean.service.api.getpopularstocks.requestbody.GetPopularStocksParam
import com.privovio.backend2.mobileocean.service.api.getpopularstocks.responsebody.PopularStock
import com.privovio.cunstomgroup.logevent.search.Search
import com.privovio.cunstomgroup.model.group.CustomGroupApi
import com.privovio.cunstomgroup.model.group.CustomGroupData
import com.privovio.cunstomgroup.model.group.CustomGroupProvider
import com.privovio.cunstomgroup.model.group.ICustomGroupProvider
import com.privovio.cunstomgroup.model.group.OnCustomGroupProviderFinish
import com.privovio.cunstomgroup.model.popularstock.PopularStockRecord
import com.privovio.cunstomgroup.model.search.ISearchProvider
import com.privovio.cunstomgroup.model.search.SearchModule
import com.privovio.cunstomgroup.model.search.room.SearchHistoryDataBase
import com.privovio.cunstomgroup.model.search.room.StockSourceType
import com.privovio.cunstomgroup.model.shared.SharedPreferencesManager
import com.privovio.cunstomgroup.recyclerview.search.HotSearchEntry
import com.privovio.cunstomgroup.recyclerview.search.SearchEntry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.mapLatest
import retrofit2.HttpException
import java.util.Calendar
import java.util.Locale

/**
 * stockSourceType scopes search, history and history clearing, and init writes its name into the
 * preferences; getISearchProvider is a factory, not a shared instance.
 */
class SearchViewModel(
    private val sharedPreferencesManager: SharedPreferencesManager,
    private val oceanImpl: MobileOceanWeb,
    private val operationProvider: ICustomGroupProvider,
    private val getISearchProvider: (SearchHistoryDataBase, CoroutineDispatcher) -> ISearchProvider,
    private val database: SearchHistoryDataBase,
    val stockSourceType: StockSourceType
) : ViewModel(), OnCustomGroupProviderFinish
{
    companion object {
        /**
         * Wait this amount of time after the last keypress before kicking off the search
         */
        private const val QUERY_DEBOUNCE_TIME = 300L
    }

    internal fun getSearchModule(): SearchModule {
        // Every call runs the factory again with the database and Dispatchers.IO before handing
        // the provider to SearchModule.getInstance.
        return SearchModule.getInstance(getISearchProvider(database, Dispatchers.IO))
    }

    /**
     * Check result from search.
     */
    val searchResult: LiveData<List<SearchEntry>> by lazy {
        // Collection of queryFlow starts only while this LiveData has active observers, and
        // asLiveData's default timeout keeps it alive briefly after the last observer leaves.
        queryFlow.asLiveData()
    }

    /**
     * Check error from search.
     */
    private val _fetchError: MutableLiveData<SearchModule.Error?> by lazy {
        MutableLiveData<SearchModule.Error?>().apply {
            // A null value means no fetch error has been recorded yet.
            value = null
        }
    }

    val fetchError: LiveData<SearchModule.Error?> = _fetchError

    /**
     * Check search history from search database.
     */
    val searchHistory: LiveData<List<SearchEntry>> by lazy {
        liveData(context = Dispatchers.IO) {
            // Each history row becomes a SearchEntry with stockName as name and commKey as key,
            // and emitSource keeps forwarding the mapped list whenever the history table changes.
            val allSearchHistory = Transformations.map(getSearchModule().observeAllHistory(stockSourceType)) { rawHistoryList ->
                rawHistoryList.map {
                    SearchEntry(
                        name = it.stockName,
                        key = it.commKey
                    )
                }
            }
            emitSource(allSearchHistory)
        }
    }

    /**
     * Search stock by query.
     */
    private val _searchKey by lazy {
        MutableLiveData<String>().apply {
            // Starts empty; only search() updates it, before the debounced search runs, so the
            // shown key changes at once.
            value = ""
        }
    }

    /**
     * Search stock by query.
     */
    var searchKey: LiveData<String> = _searchKey

    /**
     * Check hot search list.
     */
    private val _hotSearchList by lazy {
        MutableLiveData<List<HotSearchEntry>>().apply {
            // Stays empty until dealPopularStockList posts a filtered list.
            value = emptyList()
        }
    }

    /**
     * Check hot search list.
     */
    val hotSearchList: LiveData<List<HotSearchEntry>> = _hotSearchList

    /**
     * Check custom group error.
     */
    private val _customGroupError by lazy {
        MutableLiveData<CustomGroupProvider.Error?>().apply {
            // Null means no pending custom group error; onError sets an error and immediately
            // resets it to null.
            value = null
        }
    }

    /**
     * Check custom group error.
     */
    val customGroupError: LiveData<CustomGroupProvider.Error?> = _customGroupError


    /**
     * Manager data has change.
     */
    var isDataChanged = false

    /**
     * Mark is from History page.
     */
    var isFromHistory = false

    /**
     * The [BroadcastChannel] that collects search keys.
     */
    internal val queryChannel by lazy {
        // CONFLATED keeps only the newest unread key, so send never suspends and keys the pipeline
        // has not yet taken are dropped.
        BroadcastChannel<String>(Channel.CONFLATED)
    }

    /**
     * The [Flow] in [queryChannel] channel
     */
    private val queryFlow: Flow<List<SearchEntry>> by lazy {
        // For example, typing "2", "23", "233" and "2330" less than 300 ms apart yields one search
        // for "2330", and mapLatest cancels a search still running when a newer key arrives. A
        // failed search is reported and shown as an empty list.
        queryChannel
            .asFlow()
            .flowOn(Dispatchers.Default)
            .debounce(QUERY_DEBOUNCE_TIME)
            .mapLatest { query ->
                getSearchModule().search(queryKey = query, stockSourceType).fold(
                    onSuccess = {
                        searchResponse ->
                        SearchEntry.migrate(searchResponse)
                    },
                    onFailure = {
                        dealWithFetchError(it)
                        emptyList()
                    }
                )
            }
            .catch {
                // Exceptions thrown outside the fold are reported too, but catch emits no list in
                // their place.
                dealWithFetchError(it)
            }
    }

    init {
        // This must run before any provider call so that the callbacks below reach this instance.
        operationProvider.setListener(this@SearchViewModel)
        sharedPreferencesManager.stockSourceType = stockSourceType.name
    }

    fun search(queryKey: String) {
        // Runs on the main dispatcher, so the _searchKey assignment is legal; the send then feeds
        // queryFlow.
        viewModelScope.launch {
            _searchKey.value = queryKey
            queryChannel.send(queryKey)
        }
    }

    /**
     * @param commKey, example: 2330
     * @param marketType, 證券市場別
     * @param stockName, 2330 => 台積電
     */
    fun addHistory(commKey: String, stockName: String, marketType: Int) {
        // The stored entry later reaches searchHistory through the observed history table, not
        // through a return value.
        viewModelScope.launch {
            getSearchModule().addHistory(
                commKey = commKey,
                stockName = stockName,
                marketType = marketType,
                stockSourceType = stockSourceType
            )
        }
    }

    // Maps failures to error codes: HttpException becomes NETWORK, ServerException with code 101
    // becomes AUTHTOKEN_INVAILED, and every other throwable, including other server codes and
    // EmptyBodyException, becomes SERVER.
    internal suspend fun dealWithFetchError(throwable: Throwable) {
        val e = when (throwable) {
            is HttpException -> {
                SearchModule.Error(throwable, SearchModule.ErrorCode.NETWORK)
            }

            is ServerException -> {
                if (throwable.code == 101) {
                    SearchModule.Error(throwable, SearchModule.ErrorCode.AUTHTOKEN_INVAILED)
                } else {
                    SearchModule.Error(throwable, SearchModule.ErrorCode.SERVER)
                }
            }

            is EmptyBodyException -> {
                SearchModule.Error(throwable, SearchModule.ErrorCode.SERVER)
            }

            else -> {
                SearchModule.Error(throwable, SearchModule.ErrorCode.SERVER)
            }
        }
        // LiveData.value may only be set on the main thread, and this suspend function can be
        // called from any dispatcher.
        withContext(Dispatchers.Main) {
            _fetchError.value = e
        }
    }

    fun clearHistory() {
        viewModelScope.launch {
            // Clears history for the current stockSourceType only.
            getSearchModule().clearHistory(stockSourceType)
        }
    }

    /**
     * 1. check local data is null or expire time < now
     * 2. yes: call remote then dispatch popularStockList
     *     no: dispatch popularStockList
     */
    fun getPopularStocks(latestApiParam: ApiParam, param: GetPopularStocksParam) {
        // The record's expiredTime is in epoch seconds. A missing record, expiredTime or stocks
        // list goes straight to the server.
        val popularStockRecord = sharedPreferencesManager.popularStockJson
        popularStockRecord?.let {
            if (it.expiredTime == null) {
                getRemotePopularStock(latestApiParam, param)
            } else if (it.stocks == null) {
                getRemotePopularStock(latestApiParam, param)
            } else {
                // A usable cache is shown first, even when it is stale, so the list appears
                // without waiting for the network.
                dealPopularStockList(it.stocks!!)
                val cal = Calendar.getInstance()
                // For example, with expiredTime T and a current time of T+1 seconds, the cached
                // list is shown and then a remote refresh starts; at exactly T no refresh happens.
                if (it.expiredTime!! < cal.timeInMillis / 1000L) {
                    getRemotePopularStock(latestApiParam, param)
                }
            }
        } ?: getRemotePopularStock(latestApiParam, param)
    }

    /**
     * 1. call GetPopularStocks api
     * 2. success: update local data, dispatch popularStockList.
     *    fail: stop.
     */
    private fun getRemotePopularStock(
        apiParam: ApiParam,
        getPopularStocksParam: GetPopularStocksParam
    ) {
        viewModelScope.launch {
            // The locale does not affect timeInMillis, which is epoch-based.
            val cal = Calendar.getInstance(Locale.TAIWAN)
            oceanImpl.getPopularStocks(
                apiParam,
                getPopularStocksParam
            )
                .fold(
                    onSuccess = {
                        if (!it.stocks.isNullOrEmpty()) {
                            // Only a non-empty stock list is cached and shown; a null or empty
                            // response leaves the old record and hotSearchList unchanged.
                            with(sharedPreferencesManager) {
                                // Expiry is the current time in seconds plus updatedInSeconds, for
                                // example T+600 for a value of 600; a null value gives T, so the
                                // next call after T refetches.
                                popularStockJson =
                                    PopularStockRecord(
                                        it.stocks,
                                        (cal.timeInMillis / 1000 + (it.updatedInSeconds
                                            ?: 0)).toInt()
                                    )
                                it.stocks?.let { it1 ->
                                    dealPopularStockList(it1)
                                }
                            }
                        }
                    },
                    onFailure = {
                        it.printStackTrace()
                    }
                )
        }
    }

    // Drops null stocks and any stock missing name, key or ranking, and keeps the server order of
    // the rest; an empty input clears hotSearchList.
    private fun dealPopularStockList(stockList: List<PopularStock?>) {
        val popularList = ArrayList<HotSearchEntry>()
        for (stock in stockList) {
            val temp = stock?.let {
                val name = it.name
                val ranking = it.ranking
                val key = it.key
                if (name != null && key != null && ranking != null) HotSearchEntry(
                    name = name,
                    rank = ranking,
                    key = key,
                ) else null
            }
            temp?.let {
                popularList.add(temp)
            }
        }
        // Posting through viewModelScope sets the value on the main thread, whichever thread the
        // caller is on.
        viewModelScope.launch {
            _hotSearchList.value = popularList
        }
    }

    /**
     * Get custom group data list.
     */
    fun getCustomGroupDataList(): List<CustomGroupData> {
        return operationProvider.getData()
    }

    /**
     * Add stock to group.
     */
    fun addStockInGroup(
        isFromHistory: Boolean,
        docNo: Int,
        commKey: String
    ) {
        // Stored before the request so that onAddStockInGroup can pick the matching analytics
        // event when the result arrives.
        this.isFromHistory = isFromHistory
        operationProvider.addStockInGroup(docNo, commKey)
    }

    /**
     * Fetch custom group from server.
     */
    fun fetchCustomGroupFromServer() {
        operationProvider.fetchCustomGroupFromServer()
    }


    override fun onFetchCustomGroupFromServer(error: CustomGroupProvider.Error?) {
        error?.let {
            // Most callbacks forward only non-null errors to onError and ignore success.
            onError(it)
        }
    }

    override fun onAddCustomGroup(error: CustomGroupProvider.Error?) {
        error?.let {
            onError(it)
        }
    }

    override fun onDeleteCustomGroup(error: CustomGroupProvider.Error?) {
        error?.let {
            onError(it)
        }
    }

    // Transfer results, including errors, are not forwarded.
    override fun onTransferStockToAnotherGroup(error: CustomGroupProvider.Error?) {}

    override fun onSortCustomGroup(error: CustomGroupProvider.Error?) {
        error?.let {
            onError(it)
        }
    }

    override fun onRenameCustomGroup(error: CustomGroupProvider.Error?) {
        error?.let {
            onError(it)
        }
    }

    override fun onAddStockInGroup(error: CustomGroupProvider.Error?) {
        // A successful add marks the data as changed and logs a success event for either history
        // or search, depending on where the add began.
        if (error == null) {
            isDataChanged = true
            if (isFromHistory) {
                AnalyticAdapter.logEvent(Search.addStockSuccessFromHistory())
            } else {
                AnalyticAdapter.logEvent(Search.addStockSuccessFromSearch())
            }
        } else {
            onError(error)
        }
    }

    override fun onDeleteStockInGroup(error: CustomGroupProvider.Error?) {
        error?.let {
            onError(it)
        }
    }

    override fun onSortStockInGroup(error: CustomGroupProvider.Error?) {
        error?.let {
            onError(it)
        }
    }

    // Cache update results, including errors, are not forwarded.
    override fun onUpdateCustomGroupCache(error: CustomGroupProvider.Error?) {
    }

    override fun onError(error: CustomGroupProvider.Error) {
        viewModelScope.launch {
            when (error.api) {
                // Errors from refreshing the cache are never shown.
                CustomGroupApi.API.FetchCustomGroupRefreshCache -> {}
                else -> {
                    _customGroupError.value = error
                    // Resetting to null right away means active observers get the error once,
                    // while an observer attached later sees only null and never replays the old
                    // error.
                    _customGroupError.value = null
                }
            }
        }
    }

    override fun onCleared() {
        // Remote provider work is cancelled before the scope is torn down, so no callbacks reach a
        // cleared view model.
        operationProvider.cancelRemote()
        super.onCleared()
    }

}
