package com.privovio.cunstomgroup.model.search

import androidx.lifecycle.LiveData
import com.privovio.cunstomgroup.model.search.room.HistoryEntry
import com.privovio.cunstomgroup.model.search.room.StockSourceType

/**
 * Every history call takes a source type, so TW and US histories are kept and cleared separately.
 */
interface ISearchProvider {

    /**
     * 搜尋股票
     *
     * @param queryKey 關鍵字
     * @param stockSourceType 查詢台股或美股
     *
     * @return Result
     */
    suspend fun search(queryKey: String, stockSourceType: StockSourceType): Result<List<SearchResultEntry>>

    /**
     * 取得搜尋紀錄
     *
     * @param stockSourceType 查詢台股或美股
     */
    suspend fun getSearchHistory(stockSourceType: StockSourceType): List<SearchResultEntry>

    /**
     * 觀察搜尋紀錄是否改變
     */
    fun observeAllHistory(stockSourceType: StockSourceType): LiveData<List<HistoryEntry>>

    /**
     * 新增搜尋紀錄
     *
     * @param commKey 股票代號
     * @param stockName 股票名稱
     * @param marketType 股票商品類型
     * @param sourceType 查詢台股或美股
     */
    suspend fun addHistory(commKey: String,
                           stockName: String,
                           marketType: Int,
                           sourceType: StockSourceType)

    /**
     * 清除搜尋紀錄
     *
     * @param stockSourceType 查詢台股或美股
     */
    suspend fun clearHistory(stockSourceType: StockSourceType)

    /**
     * 刪除搜尋紀錄(複選)
     *
     * @param stockSourceType 查詢台股或美股
     * @param commKeys 要刪除的商品代號
     */
    suspend fun deleteHistory(stockSourceType: StockSourceType, vararg commKeys: String)
}
