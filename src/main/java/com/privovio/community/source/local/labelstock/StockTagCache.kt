package com.privovio.community.source.local.labelstock

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A stock of the taggable list, as last fetched.
 */
@Entity(tableName = "stock_tag_cache")
data class StockTagCache(
    @PrimaryKey @ColumnInfo(name = "stock_key") val stockKey: String,
    @ColumnInfo(name = "stock_name") val stockName: String
)
