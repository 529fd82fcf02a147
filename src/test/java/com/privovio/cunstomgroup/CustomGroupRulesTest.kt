/*
 * Checks custom group rules with Room and Robolectric. The search history provider keeps rows per
 * member and per market, capped at SEARCH_HISTORY_LIMIT with the newest first, and deletes single
 * entries or a whole market. A search history written by the database's first version still opens,
 * with its rows, after the 1-to-2 migration. A button background picks a differently bordered
 * shape for the pressed and the plain enabled state. The history test works on an in-memory
 * database that is closed after each test. The migration test writes a version 1 file with plain
 * SQLite before Room opens it.
 */
package com.privovio.cunstomgroup

import android.app.Application
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.privovio.cunstomgroup.model.search.ISearchApi
import com.privovio.cunstomgroup.model.search.SearchProvider
import com.privovio.cunstomgroup.model.search.SearchResultEntry
import com.privovio.cunstomgroup.model.search.room.SEARCH_HISTORY_LIMIT
import com.privovio.cunstomgroup.model.search.room.SearchHistoryDataBase
import com.privovio.cunstomgroup.model.search.room.SearchMigrate1To2
import com.privovio.cunstomgroup.model.search.room.StockSourceType
import com.privovio.cunstomgroup.stylesetting.ButtonStyleSetting
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The rules the jobs rest on: the search history's limit, its per-member, per-market rows and its
 * migration, and the buttons' state borders.
 */
@RunWith(RobolectricTestRunner::class)
class CustomGroupRulesTest {
    /**
     * In memory, so each test instance starts from empty tables and leaves no file behind; close
     * releases it after every test.
     */
    private val database = Room.inMemoryDatabaseBuilder(
        ApplicationProvider.getApplicationContext<Application>(), SearchHistoryDataBase::class.java
    ).build()
    /**
     * A search API that always succeeds with no entries, so the provider can be built without any
     * network.
     */
    private val noSearch = object : ISearchApi {
        override suspend fun search(queryKey: String, stockSourceType: StockSourceType) =
            Result.success(emptyList<SearchResultEntry>())
    }

    @After
    fun close() = database.close()

    @Test
    fun `the history keeps the newest entries up to its limit, per member and market, and deletes one or all`() = runBlocking {
        // Every row added through this provider belongs to the member "guid-1".
        val history = SearchProvider.getInstance("guid-1", noSearch, database.searchDao(), Dispatchers.IO)
        // The range is inclusive, so it adds SEARCH_HISTORY_LIMIT + 1 Taiwanese entries, one more
        // than the cap allows.
        for (key in 0..SEARCH_HISTORY_LIMIT) {
            history.addHistory("$key", "stock $key", 2, StockSourceType.TW)
            // Spaces the insertion times apart, so that ordering the rows newest first has no
            // ties.
            Thread.sleep(2)
        }
        // A US entry, which must not count against the Taiwanese cap.
        history.addHistory("AAPL", "Apple", 0, StockSourceType.US)
        // Re-adding key "1" must replace its row and move it to the front: the size stays at the
        // limit and the first row carries the new name.
        history.addHistory("1", "stock 1 again", 2, StockSourceType.TW)

        val tw = history.getSearchHistory(StockSourceType.TW)
        assertEquals(SEARCH_HISTORY_LIMIT, tw.size)
        assertEquals("stock 1 again", tw.first().commName)
        assertEquals(listOf("AAPL"), history.getSearchHistory(StockSourceType.US).map { it.commKey })

        history.deleteHistory(StockSourceType.TW, "1", "2")
        assertEquals(SEARCH_HISTORY_LIMIT - 1, history.getSearchHistory(StockSourceType.TW).size)
        // Clearing one market must leave the other market's rows, as the US count of 1 below
        // shows.
        history.clearHistory(StockSourceType.TW)
        assertEquals(0, history.getSearchHistory(StockSourceType.TW).size)
        assertEquals(1, history.getSearchHistory(StockSourceType.US).size)
    }

    /** A history kept by the database's first version opens after the migration with its rows. */
    @Test
    fun `a version 1 search history opens after the migration and keeps its rows`() {
        // The database file is created under the real name, so Room opens the same file below.
        val context = ApplicationProvider.getApplicationContext<Application>()
        context.openOrCreateDatabase(SearchHistoryDataBase.DB_NAME, Context.MODE_PRIVATE, null).use {
            // The version 1 table has no market column; its primary key is commKey plus guid.
            it.execSQL("CREATE TABLE searchHistory (commKey TEXT NOT NULL DEFAULT '', stockName TEXT NOT NULL, guid TEXT NOT NULL DEFAULT '', time INTEGER NOT NULL, PRIMARY KEY(commKey, guid))")
            it.execSQL("INSERT INTO searchHistory VALUES ('2330', 'TSMC', 'guid-1', 1)")
            // Marking the file as version 1 makes Room run the 1-to-2 migration when it opens.
            it.version = 1
        }
        // If no path from version 1 existed, the destructive fallback would recreate the tables
        // empty and the row check would fail. The open callback gets the member and market that
        // the migrated row is then looked up by.
        val migrated = Room.databaseBuilder(context, SearchHistoryDataBase::class.java, SearchHistoryDataBase.DB_NAME)
            .addCallback(SearchHistoryDataBase.SearchDatabaseOpenCallback("guid-1", StockSourceType.TW))
            .addMigrations(SearchMigrate1To2())
            .fallbackToDestructiveMigration()
            .build()

        // Room refuses queries on the main thread by default, so the DAO call runs on the IO
        // dispatcher.
        val rows = runBlocking(Dispatchers.IO) { migrated.searchDao().loadAllHistory("guid-1", StockSourceType.TW.name) }

        migrated.close()
        assertEquals(listOf("2330" to "TSMC"), rows.map { it.commKey to it.stockName })
    }

    /** The pressed and the plain enabled state's shapes each take their own border colour. */
    @Test
    fun `the pressed and the enabled button shapes each take their own border colour`() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val button = View(context)
        ButtonStyleSetting.setBackground(
            button,
            ButtonStyleSetting(activeBorderColor = android.R.color.holo_red_dark, enableBorderColor = android.R.color.holo_green_dark),
            R.drawable.shape_no_stock_button_active_customgroup_library,
            R.drawable.shape_no_stock_button_noraml_customgroup_library,
            R.drawable.shape_no_stock_button_unable_customgroup_library
        )
        // Sets the background's state set and returns the child shape it selects, cast to the
        // GradientDrawable whose stroke the shadow exposes.
        fun shape(vararg state: Int) = button.background.apply { this.state = state }.current as GradientDrawable

        // Enabled alone selects the normal shape, which must carry enableBorderColor; adding
        // pressed selects the active shape, which must carry activeBorderColor.
        assertEquals(context.getColor(android.R.color.holo_green_dark), shadowOf(shape(android.R.attr.state_enabled)).strokeColor)
        assertEquals(context.getColor(android.R.color.holo_red_dark), shadowOf(shape(android.R.attr.state_enabled, android.R.attr.state_pressed)).strokeColor)
    }
}
