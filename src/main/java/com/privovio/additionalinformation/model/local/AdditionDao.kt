/*
 * Room queries over addition_caches, all filtered by type, by version and by an expiry later than
 * the given time.
 */
package com.privovio.additionalinformation.model.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

/**
 * getLatest returns a list of at most one row, empty when nothing is valid. Among equal
 * comparisons the row it picks is not fixed, unlike getAll, which breaks ties by id.
 */
@Dao
interface AdditionDao {

    /**
     * A plain insert: with generated ids, repeated rows are added rather than replaced.
     */
    @Insert
    fun insert(vararg caches: AdditionCache): List<Long>

    /**
     * The rows of [type] and [version] that are still valid at [time], oldest first.
     */
    @Query("SELECT * FROM addition_caches WHERE type = :type AND version = :version AND expired_time_stamp > :time ORDER BY comparison, id")
    fun getAll(type: String, time: Long, version: Int): List<AdditionCache>

    /**
     * The valid row with the highest comparison.
     */
    @Query("SELECT * FROM addition_caches WHERE type = :type AND version = :version AND expired_time_stamp > :time ORDER BY comparison DESC LIMIT 1")
    fun getLatest(type: String, time: Long, version: Int): List<AdditionCache>

    /**
     * Up to [count] valid rows from [comparison] back, newest first.
     */
    @Query("SELECT * FROM addition_caches WHERE type = :type AND version = :version AND expired_time_stamp > :time AND comparison <= :comparison ORDER BY comparison DESC LIMIT :count")
    fun getNext(type: String, time: Long, version: Int, comparison: Long, count: Int): List<AdditionCache>
}
