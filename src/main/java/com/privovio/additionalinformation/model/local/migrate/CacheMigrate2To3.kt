/*
 * Room migration from schema version 2 to 3 that adds a comparison column defaulting to 0 to
 * addition_caches, then deletes every row from both cache tables.
 */
package com.privovio.additionalinformation.model.local.migrate

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * [AdditionCache] 新增 [AdditionCache.comparison] 欄位.
 */
internal class CacheMigrate2To3 : Migration(2, 3) {

    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE addition_caches ADD comparison INTERGER NOT NULL DEFAULT 0")

        // 清除資料
        database.execSQL("DELETE FROM addition_caches")
        database.execSQL("DELETE FROM addition_cache_strategies")
    }
}
