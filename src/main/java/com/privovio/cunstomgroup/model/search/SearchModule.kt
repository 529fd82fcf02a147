package com.privovio.cunstomgroup.model.search

import androidx.lifecycle.LiveData
import com.privovio.cunstomgroup.model.search.room.HistoryEntry
import com.privovio.cunstomgroup.model.search.room.StockSourceType
import kotlin.jvm.JvmStatic

/**
 * 股票搜尋模組
 */
class SearchModule private constructor(private var provider: ISearchProvider) {

    /**
     * Both fields default to null, so an Error may carry neither a cause nor a code.
     */
    data class Error(val originalError: Throwable? = null,
                     val code: ErrorCode? = null)

    enum class ErrorCode {
        NETWORK,
        SERVER,
        AUTHTOKEN_INVAILED
    }

    companion object {
        @Volatile
        private var instance: SearchModule? = null

        /**
         * Get singleton module
         *
         * @param provider the provider of SearchModule, this should change when login status change.
         *
         * @return an instance of [SearchModule]
         */
        @JvmStatic
        fun getInstance(provider: ISearchProvider): SearchModule {
            // If an instance exists, its provider is swapped rather than the module being rebuilt,
            // so callers holding the old reference see the new provider.
            return instance?.let {
                if (it.provider != provider) {
                    it.provider = provider
                }
                it
            } ?: synchronized(this) {
                val newOne = SearchModule(provider)
                instance = newOne
                newOne
            }
        }
    }

    /**
     * 搜尋股票
     *
     * @param queryKey 關鍵字
     * @param stockSourceType 查詢台股或美股
     *
     * @return Result
     */
    suspend fun search(queryKey: String, stockSourceType: StockSourceType): Result<List<SearchResultEntry>> {
        // Every public method forwards to whichever provider is current at call time, so a
        // provider swap mid-session affects later calls only.
        return provider.search(queryKey, stockSourceType)
    }

    /**
     * 新增搜尋紀錄
     *
     * @param commKey 股票代號
     * @param stockName 股票名稱
     * @param marketType 股票商品類型
     * @param stockSourceType 查詢台股或美股
     */
    suspend fun addHistory(commKey: String,
                           stockName: String,
                           marketType: Int,
                           stockSourceType: StockSourceType) {
        provider.addHistory(commKey, stockName, marketType, stockSourceType)
    }

    /**
     * 取得搜尋紀錄
     *
     * @param stockSourceType 查詢台股或美股
     */
    suspend fun getSearchHistory(stockSourceType: StockSourceType): List<SearchResultEntry> {
        return provider.getSearchHistory(stockSourceType)
    }

    /**
     * 觀察搜尋紀錄是否改變
     */
    fun observeAllHistory(stockSourceType: StockSourceType): LiveData<List<HistoryEntry>> {
        return provider.observeAllHistory(stockSourceType)
    }

    /**
     * 清除搜尋紀錄
     *
     * @param stockSourceType 查詢台股或美股
     */
    suspend fun clearHistory(stockSourceType: StockSourceType) {
        provider.clearHistory(stockSourceType)
    }

    /**
     * 刪除搜尋紀錄(複選)
     *
     * @param stockSourceType 查詢台股或美股
     * @param historiesKey 要刪除的商品代號
     */
    suspend fun deleteHistory(stockSourceType: StockSourceType, vararg historiesKey: String) {
        // The spread operator is needed to forward the vararg array as individual keys.
        provider.deleteHistory(stockSourceType, *historiesKey)
    }
}
