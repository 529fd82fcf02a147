/*
 * Serves stock search and per-member search history through one shared provider: searches go to
 * the api, and history reads and writes go to the dao. Each history query, insert and delete is
 * keyed by the current memberGuid and the StockSourceType enum name, so histories of different
 * members and source types stay apart. Suspend methods switch to ioDispatcher before calling the
 * api or dao, while observeAllHistory returns the dao's LiveData directly. getInstance can swap
 * the member, api and dao of the live instance, which changes every later call.
 */
package com.privovio.cunstomgroup.model.search

import androidx.lifecycle.LiveData
import com.privovio.cunstomgroup.model.search.room.HistoryEntry
import com.privovio.cunstomgroup.model.search.room.SearchDao
import com.privovio.cunstomgroup.model.search.room.StockSourceType
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SearchProvider private constructor(
    private var memberGuid: String,
    private var apiImpl: ISearchApi,
    private var searchDao: SearchDao,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : ISearchProvider {

    companion object {
        @Volatile
        private var instance: SearchProvider? = null

        /**
         * Returns the shared instance; an existing one gets the given member, api and dao.
         */
        @JvmStatic
        fun getInstance(
            memberGuid: String,
            apiImpl: ISearchApi,
            dao: SearchDao,
            ioDispatcher: CoroutineDispatcher = Dispatchers.IO
        ): SearchProvider {
            // The ioDispatcher argument is ignored on this path; it only takes effect when the
            // first instance is built.
            return instance?.let {
                if (instance!!.memberGuid != memberGuid) {
                    instance!!.memberGuid = memberGuid
                }

                if (instance!!.apiImpl != apiImpl) {
                    instance!!.apiImpl = apiImpl
                }

                if (instance!!.searchDao != dao) {
                    instance!!.searchDao = dao
                }

                instance!!
            } ?: kotlin.run {
                // Reached only while no instance exists; the new instance keeps the dispatcher
                // given here for its lifetime.
                synchronized(this) {
                    instance = SearchProvider(memberGuid, apiImpl, dao, ioDispatcher)
                    instance!!
                }
            }
        }
    }

    override suspend fun search(
        queryKey: String,
        stockSourceType: StockSourceType
    ): Result<List<SearchResultEntry>> {
        return withContext(ioDispatcher) {
            apiImpl.search(queryKey, stockSourceType)
        }
    }

    override suspend fun getSearchHistory(stockSourceType: StockSourceType): List<SearchResultEntry> {
        return withContext(ioDispatcher) {
            // Stored history rows become search results, with the row's stockName used as
            // commName.
            searchDao.loadAllHistory(memberGuid, stockSourceType.name)
                .map {
                    SearchResultEntry(
                        commKey = it.commKey,
                        commName = it.stockName,
                        marketType = it.marketType
                    )
                }
        }
    }

    override fun observeAllHistory(stockSourceType: StockSourceType): LiveData<List<HistoryEntry>> {
        // Member and source type are read once here, so the returned LiveData keeps following them
        // even if getInstance later changes the member.
        return searchDao.observeAllHistory(memberGuid, stockSourceType.name)
    }

    override suspend fun addHistory(
        commKey: String,
        stockName: String,
        marketType: Int,
        sourceType: StockSourceType
    ) {
        withContext(ioDispatcher) {
            // The row is tagged with the member that is current at insert time.
            searchDao.insertHistory(
                HistoryEntry(
                    commKey = commKey,
                    stockName = stockName,
                    marketType = marketType,
                    stockSourceType = sourceType.name,
                    guid = memberGuid
                )
            )
        }
    }

    override suspend fun deleteHistory(stockSourceType: StockSourceType, vararg commKeys: String) {
        withContext(ioDispatcher) {
            // Issues one dao delete per key; passing no keys makes no dao call.
            commKeys.forEach {
                searchDao.deleteHistory(memberGuid, it, stockSourceType.name)
            }
        }
    }

    override suspend fun clearHistory(stockSourceType: StockSourceType) {
        withContext(ioDispatcher) {
            searchDao.nukeHistory(
                memberGuid,
                stockSourceType.name
            )
        }
    }

}
