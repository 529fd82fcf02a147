/*
 * Room entity for the addition_caches table; write copies a row under a save type and inserts it.
 */
package com.privovio.additionalinformation.model.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One cached raw row of a data type.
 *
 * @property type the save type, "<dataType>_<suffix>"
 * @property value the raw row
 * @property cacheExpiredTime after this time (ms) the row is no longer read
 * @property comparison orders the rows of a history, see ComparisonProvider
 */
@Entity(tableName = "addition_caches")
data class AdditionCache(
    val type: String,
    val version: Int,
    val value: List<String>,
    @ColumnInfo(name = "expired_time_stamp")
    val cacheExpiredTime: Long,
    val comparison: Long = 0,
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0
) {
    /**
     * write never inserts the cache as given: copy replaces its type with modeType, and id 0 lets
     * Room generate a new key, so each call adds a row.
     */
    companion object {
        /**
         * Inserts [cache] through [dao] under the save type [modeType]; returns the new row ids.
         */
        fun write(cache: AdditionCache, modeType: String, dao: AdditionDao): List<Long> =
            dao.insert(cache.copy(type = modeType))
    }
}
