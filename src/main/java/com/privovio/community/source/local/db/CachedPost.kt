package com.privovio.community.source.local.db

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * A post of a list kept for offline reading: its list ([kind]), place in it and JSON.
 */
@Entity(tableName = "cached_post", primaryKeys = ["kind", "position"])
data class CachedPost(
    @ColumnInfo(name = "kind") val kind: String,
    @ColumnInfo(name = "position") val position: Int,
    @ColumnInfo(name = "json") val json: String
)
