/*
 * Room DAO over two tables: the stock tag history, read newest modify_timestamp first, and a tag
 * cache that is read whole and replaced as a whole.
 */
package com.privovio.community.source.local.labelstock

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
abstract class TagHistoryDao {
    /** The row id written, or -1. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(stockTagHistory: StockTagHistory): Long

    @Query("SELECT * FROM stock_tag_history ORDER BY modify_timestamp DESC")
    abstract fun getHistory(): List<StockTagHistory>

    @Query("SELECT * FROM stock_tag_cache")
    abstract fun getCache(): List<StockTagCache>

    @Query("DELETE FROM stock_tag_cache")
    abstract fun clearCache()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertCache(stocks: List<StockTagCache>)

    /**
     * The delete and the insert run in one transaction, so a failed insert rolls the delete back
     * and the old cache survives.
     */
    @Transaction
    open fun replaceCache(stocks: List<StockTagCache>) {
        clearCache()
        insertCache(stocks)
    }
}
