/*
 * Room database at schema version 2 that holds only the search history table and hands out its
 * DAO. An open callback, built for one member and one source, trims that member's history each
 * time the database opens.
 */
package com.privovio.cunstomgroup.model.search.room

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * 新增搜尋紀錄資料表
 */
@Database(entities = [HistoryEntry::class],
          version = 2,
          exportSchema = true)
abstract class SearchHistoryDataBase : RoomDatabase() {
    companion object {
        const val DB_NAME = "search_history_database"
    }

    /**
     * 利用AS 生成的 class SearchHistoryDataBase_Impl : SearchHistoryDataBase()，這邊去引用Dao
     */
    abstract fun searchDao() : SearchDao

    /**
     * 刪除資料庫內所有搜尋紀錄數目大於50的資料
     */
    class SearchDatabaseOpenCallback(private val memberGuid: String,
                                     private val stockSourceType : StockSourceType
    ) : Callback() {

        /**
         * The delete keeps only rows whose commKey is among the SEARCH_HISTORY_LIMIT newest for
         * this member and source. For example, 53 distinct stocks are cut to the newest 50.
         */
        override fun onOpen(db: SupportSQLiteDatabase) {
            super.onOpen(db)
            // The trim is all or nothing: without setTransactionSuccessful before endTransaction,
            // the delete is rolled back.
            db.beginTransaction()
            try {
                //刪除searchHistory裡，時間排序第50筆以後的資料（指定會員下）
                db.execSQL("DELETE FROM searchHistory WHERE guid = ? AND stock_source_type = ? AND commKey NOT IN ( " +
                        "SELECT commKey FROM searchHistory where guid = ? AND stock_source_type = ? order by time DESC LIMIT $SEARCH_HISTORY_LIMIT " +
                        ")", arrayOf<Any>(memberGuid, stockSourceType.name, memberGuid,  stockSourceType))
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        }
    }
}
