/*
 * Room DAO that records and removes temporary photo files; path and time together are the key, so
 * a delete matches only that exact pair.
 */
package com.privovio.community.source.local.photo

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy

@Dao
interface PhotoPathDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertPath(photoPath: PhotoPath): Long

    /** The number of rows deleted: the one with this path and time, or none. */
    @Delete
    fun deletePath(photoPath: PhotoPath): Int
}
