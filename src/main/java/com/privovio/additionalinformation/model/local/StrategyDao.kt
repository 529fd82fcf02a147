/*
 * Room access to the rows that say until when each type's cache is valid.
 */
package com.privovio.additionalinformation.model.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface StrategyDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(localStrategy: LocalStrategy)

    /**
     * Both type and version must match, and no match gives an empty list.
     */
    @Query("SELECT * FROM addition_cache_strategies WHERE type = :type AND version = :version")
    fun getStrategy(type: String, version: Int): List<LocalStrategy>
}
