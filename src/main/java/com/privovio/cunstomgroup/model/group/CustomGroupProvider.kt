/*
 * Keeps an in-memory, time-limited cache of custom groups, each with a docNo, a name and an
 * ordered list of stock keys. Change requests go to an ICustomGroupApi, with this provider as the
 * result callback. Requests never touch the cache themselves; it changes only when the matching
 * callback reports success, and the listener is told afterwards. The list and its timestamp live
 * in the companion, so all instances share them under one lock, while the fetch-in-progress flag
 * belongs to each instance.
 */
package com.privovio.cunstomgroup.model.group

import java.util.Calendar
import java.util.Locale

/**
 * Custom Group Provider
 */
class CustomGroupProvider constructor(private var apiImpl: ICustomGroupApi) : ICustomGroupProvider, OnCustomGroupApiResult {
    /**
     * Receives each outcome after the cache has been updated; it may stay null, and results are
     * then applied without notice.
     */
    private var onCustomGroupProviderFinish: OnCustomGroupProviderFinish? = null

    /**
     * The companion is a single shared instance, so every provider synchronizes on the same
     * monitor.
     */
    private val lockObj: Any = CustomGroupProvider.Companion

    /**
     * Set before a fetch or refresh request and cleared by either fetch callback or by onError for
     * the two fetch APIs, so one fetch per instance is in flight at a time.
     */
    private var isFetching = false

    companion object {
        // 多人共用 cache
        // 若被回收，建議先呼叫fetchCustomGroupFromServer建立cache
        // 控管時效使用
        private const val CACHE_VALID = 60000
        /**
         * Epoch milliseconds of the last full load. It is 0 after clearData, which makes
         * isCacheValid false because the current time is far more than CACHE_VALID past zero.
         */
        @Volatile
        private var timeMark = 0L
        /**
         * One list shared across instances; every mutation goes through syncAction on lockObj,
         * which is the companion object, so all providers share one lock.
         */
        private val cacheData by lazy {
            mutableListOf<CustomGroupData>()
        }
    }

    /**
     * Returns the shared list itself, and when a refresh starts the caller still gets the old
     * contents; new data arrives later through onUpdateCustomGroupCache.
     */
    override fun getData(): MutableList<CustomGroupData> {
            // 每次來拿資料集合，若cache已過期，則網路更新
            if (isCacheValid().not() && isFetching.not()) {
                // 該cache abort下，不可重複call
                refreshCacheFromServer()
            }
            return cacheData
        }

    override fun isCacheValid(): Boolean {
        Calendar.getInstance(Locale.TAIWAN).run {
            // If the cache was loaded at T, a check at T+45000 gives 60000 >= 45000, which is
            // valid, while a check at T+61000 is not. The locale does not change timeInMillis.
            return CACHE_VALID >= (timeInMillis - timeMark)
        }
    }

    /**
     * Zeroing timeMark first means the next getData finds the cache stale and starts a refresh.
     */
    override fun clearData() {
        timeMark = 0L
        syncClear()
    }

    /**
     * Unlike fetchCustomGroupFromServer, this reports back through onUpdateCustomGroupCache.
     */
    override fun refreshCacheFromServer() {
        if (isFetching) return
        isFetching = true
        apiImpl.fetchCustomGroupRefreshCache(this@CustomGroupProvider)
    }

    override fun fetchCustomGroupFromServer() {
        if (isFetching) return
        isFetching = true
        apiImpl.fetchCustomGroupFromServer(this@CustomGroupProvider)
    }

    /**
     * Group-level requests pass straight to the API; the cache changes only in the matching
     * callback.
     */
    override fun addCustomGroup(docName: String) {
        apiImpl.addCustomGroup(docName, this@CustomGroupProvider)
    }

    override fun deleteCustomGroup(docNo: Int) {
        apiImpl.deleteCustomGroup(docNo, this@CustomGroupProvider)
    }

    override fun sortCustomGroup(docNoList: List<Int>) {
        apiImpl.sortCustomGroup(docNoList, this@CustomGroupProvider)
    }

    override fun renameCustomGroup(docNo: Int, newDocName: String) {
        apiImpl.renameCustomGroup(docNo, newDocName, this@CustomGroupProvider)
    }

    /**
     * 新增收藏至群組
     */
    override fun addStockInGroup(docNo: Int, commKey: String) {
        // Builds the changed group from a copy, so the cached group keeps its old stocks until
        // onAddStockInGroup replaces it; an unknown docNo sends nothing.
        syncFind(docNo)?.run {
            // 新增收藏至群組
            val stockList = mutableListOf<String>()
            stockList.addAll(this.stockList)
            stockList.add(commKey)
            // 新group data
            val newData = copy(stockList = stockList)
            apiImpl.addStockInGroup(newData, this@CustomGroupProvider)
        }
    }

    override fun deleteStockInGroup(docNo: Int, commKey: String) {
        syncFind(docNo)?.run {
            val stockList = mutableListOf<String>()
            stockList.addAll(this.stockList)
            // remove returns false when commKey is not in the group, and the request is then
            // dropped without contacting the server.
            stockList.remove(commKey).run {
                if (this.not()) return
            }
            val newData = copy(stockList = stockList)
            apiImpl.deleteStockInGroup(newData, this@CustomGroupProvider)
        }
    }

    /**
     * 群組內部自排序
     */
    override fun sortStockInGroup(docNo: Int, stockList: List<String>) {
        syncFind(docNo)?.run {
            val newData = copy(stockList = stockList)
            apiImpl.sortStockInGroup(newData, this@CustomGroupProvider)
        }
    }

    /**
     * 移動收藏
     */
    override fun transferStockToAnotherGroup(fromNo: Int, toNo: Int, commKey: String) {
        // 原群組
        syncFind(fromNo)?.run {
            // Works on copies of both groups: the source loses its first matching commKey and the
            // target gains it at the end. The labelled run lets the inner block pass the source
            // copy as this@fromData. If either docNo is not cached, no request is made.
            copy()?.run {
                // 移除第一個
                stockList.toMutableList().apply {
                    remove(commKey)
                }.run {
                    copy(stockList = this)
                }.run fromData@{
                    // to 群組
                    syncFind(toNo)?.run {
                        copy()?.run {
                            stockList.toMutableList().apply {
                                add(commKey)
                            }.run {
                                copy(stockList = this)
                            }?.run {
                                apiImpl.transferStockToAnotherGroup(this@fromData, this, this@CustomGroupProvider)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onUpdateCustomGroupCache(groupData: List<CustomGroupData>) {
        isFetching = false
        // The new timestamp stops getData from refreshing for the next CACHE_VALID milliseconds.
        syncClear()
        Calendar.getInstance(Locale.TAIWAN).run {
            timeMark = timeInMillis
        }
        syncAddAll(groupData)
        onCustomGroupProviderFinish?.onUpdateCustomGroupCache(null)
    }

    override fun onFetchCustomGroupFromServer(groupData: List<CustomGroupData>) {
        isFetching = false
        // 取得新cache
        syncClear()
        Calendar.getInstance(Locale.TAIWAN).run {
            timeMark = timeInMillis
        }
        syncAddAll(groupData)
        onCustomGroupProviderFinish?.onFetchCustomGroupFromServer(null)
    }

    override fun onAddCustomGroup(docNo: Int, docName: String) {
        // New groups start with no stocks and go to the end of the list.
        syncAdd(CustomGroupData(docNo, docName, listOf()))
        onCustomGroupProviderFinish?.onAddCustomGroup(null)
    }

    override fun onDeleteCustomGroup(isSuccess: Boolean, docNo: Int) {
        if (isSuccess.not()) return
        syncFind(docNo)?.run {
            syncRemove(this).run {
                onCustomGroupProviderFinish?.onDeleteCustomGroup(null)
            }
            // Deleting the last group triggers a full fetch, which loads the group list again.
            if (cacheData.isEmpty()) {
                //沒有自定義類群內，從server更新，初始化group資訊
                fetchCustomGroupFromServer()
            }
        }
    }

    override fun onSortCustomGroup(isSuccess: Boolean, docNoList: List<Int>) {
        if (isSuccess.not()) return
        // Maps each position in docNoList to that group's current cache index. For example, cache
        // [1, 2, 3] and docNoList [3, 1, 2] give {0→2, 1→0, 2→1}, which is rebuilt as groups 3, 1,
        // 2.
        val docNoAndIndex = mutableMapOf<Int, Int>()
        // Locks on lockObj, so these passes exclude the syncAction helpers running on other
        // threads.
        synchronized(lockObj) {
            docNoList.forEachIndexed {
                    docNoIndex, docNo ->
                for (cdataIndex in cacheData.indices) {
                    if (cacheData[cdataIndex].docNo == docNo) {
                        docNoAndIndex[docNoIndex] = cdataIndex
                        break
                    }
                }
            }
        }
        val cusDataList = mutableListOf<CustomGroupData>()
        synchronized(lockObj) {
            for (sortIndex in 0 until docNoAndIndex.keys.size) {
                val data = cacheData
                docNoAndIndex[sortIndex]?.apply {
                    cusDataList.add(data[this])
                }
            }
        }
        // Groups whose docNo is absent from docNoList are not in cusDataList, so they leave the
        // cache here.
        syncClear()
        syncAddAll(cusDataList)
        onCustomGroupProviderFinish?.onSortCustomGroup(null)
    }

    override fun onRenameCustomGroup(isSuccess: Boolean, docNo: Int, newDocName: String) {
        if (isSuccess.not()) return
        val index = syncIndexOfFirst(docNo)
        if (index == -1) return
        // Reinserting at the same index keeps the group's position while swapping in the renamed
        // copy.
        syncAdd(index, syncRemoveAt(index).copy(docName = newDocName))
        onCustomGroupProviderFinish?.onRenameCustomGroup(null)
    }

    override fun onAddStockInGroup(isSuccess: Boolean, newData: CustomGroupData) {
        if (isSuccess.not()) return
        replaceOldData(newData)
        onCustomGroupProviderFinish?.onAddStockInGroup(null)
    }

    override fun onDeleteStockInGroup(isSuccess: Boolean, newData: CustomGroupData) {
        if (isSuccess.not()) return
        replaceOldData(newData)
        onCustomGroupProviderFinish?.onDeleteStockInGroup(null)
    }

    override fun onSortStockInGroup(isSuccess: Boolean, newData: CustomGroupData) {
        if (isSuccess.not()) return
        replaceOldData(newData)
        onCustomGroupProviderFinish?.onSortStockInGroup(null)
    }

    override fun onTransferStockToAnotherGroup(isSuccess: Boolean, fromData: CustomGroupData, toData: CustomGroupData) {
        if (isSuccess.not()) return
        // Both groups are replaced in place, the source first.
        replaceOldData(fromData)
        replaceOldData(toData)
        onCustomGroupProviderFinish?.onTransferStockToAnotherGroup(null)
    }

    override fun onError(api: CustomGroupApi.API, code: ErrorCode, error: Throwable?) {
        when(api) {
            // Only the two fetch APIs clear isFetching, so a failed fetch does not block later
            // refreshes; the listener hears of every failure, wrapped in Error.
            CustomGroupApi.API.FetchCustomGroupRefreshCache,
            CustomGroupApi.API.FetchCustomGroupFromServer -> {
                isFetching = false
            }
            else -> {
            }
        }
        onCustomGroupProviderFinish?.onError(Error(api, error, code))
    }

    override fun setListener(listener: OnCustomGroupProviderFinish?) {
        this@CustomGroupProvider.onCustomGroupProviderFinish = listener
    }

    /**
     * Putting the new data at the old index keeps the list order; a docNo no longer cached is
     * ignored.
     */
    private fun replaceOldData(newData: CustomGroupData) {
        val index = syncIndexOfFirst(newData.docNo)
        if (index == -1) return
        syncRemoveAt(index)
        syncAdd(index, newData)
    }

    /**
     * 找到某群組
     */
    private fun syncFind(docNo: Int) = syncAction {
        cacheData.find { it.docNo == docNo }
    }

    /**
     * groupData在data第幾個
     */
    private fun syncIndexOfFirst(docNo: Int) = syncAction {
        cacheData.indexOfFirst { it.docNo == docNo }
    }

    private fun syncAdd(groupData: CustomGroupData) = syncAction {
        cacheData.add(groupData)
    }

    private fun syncAdd(index: Int, groupData: CustomGroupData) = syncAction {
        cacheData.add(index, groupData)
    }

    private fun syncRemove(groupData: CustomGroupData) = syncAction {
        cacheData.remove(element = groupData)
    }

    private fun syncRemoveAt(index: Int) = syncAction {
        cacheData.removeAt(index)
    }

    private fun syncClear() = syncAction {
        cacheData.clear()
    }

    private fun syncAddAll(groupData: Collection<CustomGroupData>) = syncAction {
        cacheData.addAll(groupData)
    }

    /**
     * Runs the block under the shared lock and returns its result. Each helper is one locked step,
     * and consecutive helper calls take the lock separately.
     */
    private fun <T> syncAction(action: () -> T): T {
        synchronized(lockObj) {
            return action()
        }
    }

    /**
     * Tells the listener which API failed, the thrown cause if any, and the kind of failure.
     */
    data class Error(
        val api: CustomGroupApi.API,
        val originalError: Throwable? = null,
        val code: ErrorCode? = null
    )

    override fun cancelRemote() {
    }

    enum class PageType {
        MAIN,
        EDIT_CUSTOMGROUP,
        SEARCH
    }

    enum class ErrorCode {
        NETWORK,
        SERVER,
        AUTHTOKEN_IN_VALID
    }
}
