package com.privovio.community.source.local.labelstock

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A stock tagged in a post, and when it was last tagged.
 */
@Entity(tableName = "stock_tag_history")
data class StockTagHistory(
    @PrimaryKey @ColumnInfo(name = "stock_key") val stockKey: String,
    @ColumnInfo(name = "stock_name") val stockName: String,
    @ColumnInfo(name = "stock_type") val stockType: Int,
    @ColumnInfo(name = "modify_timestamp") val modifyTimestamp: Long
)
