/*
 * Gives Room access to cached posts, grouped by kind and ordered by position. replaceFrom runs its
 * read, delete and insert in one transaction.
 */
package com.privovio.community.source.local.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
abstract class CachedPostDao {
    @Query("SELECT * FROM cached_post WHERE kind = :kind ORDER BY position")
    abstract fun getPosts(kind: String): List<CachedPost>

    @Query("DELETE FROM cached_post WHERE kind = :kind")
    abstract fun clear(kind: String)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(posts: List<CachedPost>)

    /** Keeps [posts] after the first [keep] of [kind]'s list; the rest goes. */
    @Transaction
    open fun replaceFrom(kind: String, keep: Int, posts: List<CachedPost>) {
        val kept = getPosts(kind).take(keep)
        clear(kind)
        // Positions are renumbered from the kept count. Keeping 2 and adding 3 gives positions 0,1
        // and then 2,3,4; if only 1 post existed, the new posts take 1,2,3.
        insert(kept + posts.mapIndexed { index, post -> post.copy(position = kept.size + index) })
    }
}
