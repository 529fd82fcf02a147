package com.privovio.cunstomgroup.model.search

import com.privovio.cunstomgroup.model.search.room.StockSourceType

/**
 * Implementations return failures inside the Result rather than throwing, so callers check the
 * Result instead of catching.
 */
interface ISearchApi {

    /**
     * 搜尋股票
     *
     * @param queryKey 關鍵字
     * @param stockSourceType 查詢台股或美股
     *
     * @return Result
     */
    suspend fun search(queryKey: String, stockSourceType: StockSourceType): Result<List<SearchResultEntry>>
}
