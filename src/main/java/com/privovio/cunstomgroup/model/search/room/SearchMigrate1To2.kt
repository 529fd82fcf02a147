package com.privovio.cunstomgroup.model.search.room

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * 升級資料庫
 * 從1->2，新增市場和資料源的欄位，DB version也得從1調整成為2
 * @see SearchHistoryDataBase
 */
class SearchMigrate1To2() : Migration(1, 2) {
    /**
     * Existing rows get market_type 0 and the TW source type, matching the entity's column
     * defaults.
     */
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE searchHistory ADD market_type INTEGER NOT NULL DEFAULT 0")
        database.execSQL("ALTER TABLE searchHistory ADD stock_source_type TEXT NOT NULL DEFAULT ${StockSourceType.TW}")
    }
}
