/*
 * Room database over the cache and strategy tables, with a callback that removes expired rows on
 * open.
 */
package com.privovio.additionalinformation.model.local

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.sqlite.db.SupportSQLiteDatabase
import com.privovio.additionalinformation.util.CalendarUtil

@Database(entities = [AdditionCache::class, LocalStrategy::class], version = 3, exportSchema = false)
@TypeConverters(CacheConverters::class)
abstract class CacheDatabase : RoomDatabase() {

    abstract fun additionDao(): AdditionDao

    abstract fun strategyDao(): StrategyDao

    /**
     * Drops the expired caches and strategies each time the database opens.
     */
    class OpenClearCallback : RoomDatabase.Callback() {
        override fun onOpen(db: SupportSQLiteDatabase) {
            // One time value serves both deletes, so both tables use the same cutoff.
            val now = arrayOf<Any>(CalendarUtil.getTaiwanTime().timeInMillis)
            // Uses <=, matching the DAO's reads, which keep only rows that expire strictly later.
            db.execSQL("DELETE FROM addition_caches WHERE expired_time_stamp <= ?", now)
            db.execSQL("DELETE FROM addition_cache_strategies WHERE cacheExpiredTime <= ?", now)
        }
    }
}
