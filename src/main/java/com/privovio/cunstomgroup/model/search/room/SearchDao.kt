/*
 * Room access to the search history table. Every query is scoped to one member guid and one source
 * type. The reads return the newest SEARCH_HISTORY_LIMIT rows, one as observable LiveData and one
 * blocking; there is also an insert and two deletes.
 */
package com.privovio.cunstomgroup.model.search.room

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

/**
 * Insert uses REPLACE on the composite key, so searching the same stock again overwrites its row
 * with a newer time instead of adding a second row. deleteHistory does not filter on market_type,
 * so it removes the stock's rows in every market.
 */
@Dao
interface SearchDao{
    //查詢搜尋紀錄
    @Transaction
    @Query("select * from searchHistory where guid = :memberGuid AND stock_source_type = :stockSourceType order by time DESC LIMIT $SEARCH_HISTORY_LIMIT")
    fun observeAllHistory(memberGuid: String, stockSourceType : String) : LiveData<List<HistoryEntry>>

    //同步查詢搜尋紀錄的方法
    @Transaction
    @Query("select * from searchHistory where guid = :memberGuid AND stock_source_type = :stockSourceType order by time DESC LIMIT $SEARCH_HISTORY_LIMIT")
    fun loadAllHistory(memberGuid: String, stockSourceType : String): List<HistoryEntry>

    //insert 搜尋紀錄
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertHistory(vararg historyEntries: HistoryEntry)

    //依據股票代號刪除單筆的搜尋紀錄
    @Transaction
    @Query("DELETE FROM searchHistory WHERE guid = :memberGuid AND commKey = :stockKey AND stock_source_type = :stockSourceType ")
    suspend fun deleteHistory(memberGuid: String, stockKey: String, stockSourceType: String)

    //刪除指定會員下所有的搜尋紀錄
    @Transaction
    @Query("DELETE FROM searchHistory WHERE guid = :memberGuid AND stock_source_type = :stockSourceType ")
    suspend fun nukeHistory(memberGuid: String, stockSourceType: String)

}
