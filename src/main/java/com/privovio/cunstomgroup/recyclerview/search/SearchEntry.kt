package com.privovio.cunstomgroup.recyclerview.search

import com.privovio.cunstomgroup.model.search.SearchResultEntry

/**
 * 封裝搜尋的結果
 * @property name 股票名稱
 * @property key 商品代號
 * @property marketType 商品類型
 */
data class SearchEntry(
    val name: String,
    val key: String,
    val marketType: Int = 0,
) {
    companion object {
        /**
         * Keeps order and size; an empty input gives an empty list.
         */
        fun migrate(result: List<SearchResultEntry>): List<SearchEntry> {
            return result.map {
                // The commName becomes name and the commKey becomes key; marketType is passed
                // through as is.
                SearchEntry(it.commName, it.commKey, it.marketType)
            }
        }
    }
}
