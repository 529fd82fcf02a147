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
     * defaults. Added columns cannot join a primary key, so the table is then built again with the
     * entity's key, columns and index, and the rows are copied over.
     */
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE searchHistory ADD market_type INTEGER NOT NULL DEFAULT 0")
        database.execSQL("ALTER TABLE searchHistory ADD stock_source_type TEXT NOT NULL DEFAULT ${StockSourceType.TW}")
        database.execSQL("CREATE TABLE searchHistory_new (`commKey` TEXT NOT NULL DEFAULT '', `stockName` TEXT NOT NULL, `market_type` INTEGER NOT NULL DEFAULT 0, `stock_source_type` TEXT NOT NULL DEFAULT 'TW', `guid` TEXT NOT NULL DEFAULT '', `time` INTEGER NOT NULL, PRIMARY KEY(`commKey`, `guid`, `market_type`, `stock_source_type`))")
        database.execSQL("INSERT INTO searchHistory_new (commKey, stockName, market_type, stock_source_type, guid, time) SELECT commKey, stockName, market_type, stock_source_type, guid, time FROM searchHistory")
        database.execSQL("DROP TABLE searchHistory")
        database.execSQL("ALTER TABLE searchHistory_new RENAME TO searchHistory")
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_searchHistory_time` ON `searchHistory` (`time`)")
    }
}
