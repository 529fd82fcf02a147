/*
 * Room migration from schema version 1 to 2 that adds expired_time_stamp to addition_caches, then
 * deletes every row from both cache tables.
 */
package com.privovio.additionalinformation.model.local.migrate

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * [AdditionCache] 新增 [AdditionCache.expiredTimeStamp] 欄位.
 */
internal class CacheMigrate1To2(private val currentTime: Long) : Migration(1, 2) {

    override fun migrate(database: SupportSQLiteDatabase) {
        // $currentTime is written into the SQL as a literal default.
        database.execSQL("ALTER TABLE addition_caches ADD expired_time_stamp INTERGER NOT NULL DEFAULT $currentTime")

        // 清除資料
        database.execSQL("DELETE FROM addition_caches")
        database.execSQL("DELETE FROM addition_cache_strategies")
    }
}
