/*
 * One row of the searchHistory Room table: a stock a member searched. It is keyed by stock,
 * member, market and source, and carries a time used to order the history.
 */
package com.privovio.cunstomgroup.model.search.room

import androidx.room.ColumnInfo
import androidx.room.Entity
import java.util.Calendar
import java.util.Locale
import java.util.UUID

@Entity(tableName = "searchHistory",
        primaryKeys = ["commKey", "guid", "market_type", "stock_source_type"])
/**
 * When not passed, guid gets a new random UUID and time gets the current epoch millis. Each such
 * entry is unique unless the caller supplies the member's guid.
 */
data class HistoryEntry(
    @ColumnInfo(name = "commKey", defaultValue = "")
    val commKey: String = "",
    val stockName: String = "",
    @ColumnInfo(name = "market_type", defaultValue = "0")
    val marketType: Int,
    @ColumnInfo(name = "stock_source_type", defaultValue = "TW")
    val stockSourceType: String,
    @ColumnInfo(name = "guid", defaultValue = "")
    val guid: String = UUID.randomUUID().toString(),
    @ColumnInfo(name = "time", index = true)
    val time: Long = Calendar.getInstance(Locale.TAIWAN).timeInMillis)
