package com.privovio.additionalinformation.model.local

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Calendar

/**
 * Until when the cache of a save type is valid.
 */
@Entity(tableName = "addition_cache_strategies")
data class LocalStrategy(
    @PrimaryKey
    val type: String,
    val cacheExpiredTime: Calendar,
    val version: Int
)
