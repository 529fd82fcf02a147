/*
 * Checks, over an in-memory Room database, that SearchProvider keeps search history per market for
 * one member, newest first and capped at SEARCH_HISTORY_LIMIT. It also checks that deleting keys
 * or clearing one market leaves the other market untouched. The search API always succeeds with an
 * empty list, so only the history calls reach the DAO.
 */
package com.privovio.cunstomgroup

import android.app.Application
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.privovio.cunstomgroup.model.search.ISearchApi
import com.privovio.cunstomgroup.model.search.SearchProvider
import com.privovio.cunstomgroup.model.search.SearchResultEntry
import com.privovio.cunstomgroup.model.search.room.SEARCH_HISTORY_LIMIT
import com.privovio.cunstomgroup.model.search.room.SearchHistoryDataBase
import com.privovio.cunstomgroup.model.search.room.StockSourceType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the jobs rest on: the search history's limit and its per-member, per-market rows. */
@RunWith(RobolectricTestRunner::class)
class CustomGroupRulesTest {
    /**
     * An in-memory database, so each test starts with empty history and nothing outlives close().
     */
    private val database = Room.inMemoryDatabaseBuilder(
        ApplicationProvider.getApplicationContext<Application>(), SearchHistoryDataBase::class.java
    ).build()
    /**
     * Every search succeeds with no entries; this test drives only the history calls.
     */
    private val noSearch = object : ISearchApi {
        override suspend fun search(queryKey: String, stockSourceType: StockSourceType) =
            Result.success(emptyList<SearchResultEntry>())
    }

    @After
    fun close() = database.close()

    @Test
    fun `the history keeps the newest entries up to its limit, per member and market, and deletes one or all`() = runBlocking {
        // One member id is used throughout, so every row belongs to the same member.
        val history = SearchProvider.getInstance("guid-1", noSearch, database.searchDao(), Dispatchers.IO)
        // 0..SEARCH_HISTORY_LIMIT adds one key more than the limit, so the history must drop rows
        // to keep the size check below true.
        for (key in 0..SEARCH_HISTORY_LIMIT) {
            history.addHistory("$key", "stock $key", 2, StockSourceType.TW)
            // Spaces the additions apart so that each one is later than the one before, giving
            // newest-first a defined order.
            Thread.sleep(2)
        }
        history.addHistory("AAPL", "Apple", 0, StockSourceType.US)
        // Re-adding key 1 must move its row to the front with the new name, not add a second row.
        history.addHistory("1", "stock 1 again", 2, StockSourceType.TW)

        val tw = history.getSearchHistory(StockSourceType.TW)
        assertEquals(SEARCH_HISTORY_LIMIT, tw.size)
        assertEquals("stock 1 again", tw.first().commName)
        assertEquals(listOf("AAPL"), history.getSearchHistory(StockSourceType.US).map { it.commKey })

        history.deleteHistory(StockSourceType.TW, "1", "2")
        assertEquals(SEARCH_HISTORY_LIMIT - 1, history.getSearchHistory(StockSourceType.TW).size)
        // Clearing is scoped to TW: the single US row added earlier must still be there
        // afterwards.
        history.clearHistory(StockSourceType.TW)
        assertEquals(0, history.getSearchHistory(StockSourceType.TW).size)
        assertEquals(1, history.getSearchHistory(StockSourceType.US).size)
    }
}
