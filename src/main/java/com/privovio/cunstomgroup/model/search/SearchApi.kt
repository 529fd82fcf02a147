/*
 * Runs a stock keyword search against the after-market web service and turns each returned item
 * into a SearchResultEntry. The public search switches to the injected dispatcher, IO by default,
 * then picks the Taiwan or US endpoint by source type. Both private helpers map results the same
 * way, and a failure from the service passes through unchanged.
 */
package com.privovio.cunstomgroup.model.search

import com.privovio.backend2.realtimeaftermarket.service.RealTimeAfterMarketWeb
import com.privovio.cunstomgroup.model.search.room.StockSourceType
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SearchApi(
    private val apiImpl: RealTimeAfterMarketWeb,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : ISearchApi {

    override suspend fun search(queryKey: String, stockSourceType: StockSourceType): Result<List<SearchResultEntry>> {
        // The whole search runs on ioDispatcher, which can be swapped through the constructor.
        return withContext(ioDispatcher) {
            when (stockSourceType) {
                StockSourceType.TW -> {
                    searchTwStock(queryKey)
                }
                StockSourceType.US -> {
                    searchUsStock(queryKey)
                }
            }
        }
    }

    private suspend fun searchTwStock(queryKey: String): Result<List<SearchResultEntry>> {
        return apiImpl.searchStock(queryKey)
            .mapCatching { list ->
                list.map {
                    // Null fields get defaults instead of being dropped, so every returned item
                    // yields exactly one entry.
                    SearchResultEntry(
                        commKey = it.key ?: "",
                        commName = it.value ?: "",
                        marketType = it.marketType ?: 0
                    )
                }
            }
    }

    private suspend fun searchUsStock(queryKey: String): Result<List<SearchResultEntry>> {
        return apiImpl.searchUsStock(queryKey)
            .mapCatching { list ->
                list.map {
                    SearchResultEntry(
                        commKey = it.key ?: "",
                        commName = it.value ?: "",
                        marketType = it.marketType ?: 0
                    )
                }
            }
    }
}
