package com.privovio.community.source.local.photo

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * A temporary photo file written for an upload, and when.
 */
@Entity(tableName = "photo_path", primaryKeys = ["path", "time_millis"])
data class PhotoPath(
    @ColumnInfo(name = "path") val path: String,
    @ColumnInfo(name = "time_millis") val timeMillis: Long = System.currentTimeMillis()
)
