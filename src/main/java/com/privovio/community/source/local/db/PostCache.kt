/*
 * Stores a typed list in cached_post under one kind, turning each item into JSON with Gson. read
 * decodes the list, and write appends new posts after a kept prefix.
 */
package com.privovio.community.source.local.db

import com.google.gson.Gson

/**
 * A list of posts of one [kind] kept in the database as JSON, by place.
 */
internal class PostCache<T>(
    database: CommunityDatabase,
    private val gson: Gson,
    private val kind: String,
    private val type: Class<T>
) {
    private val dao = database.cachedPostDao()

    /** The kept list; a failure when none is kept. */
    fun read(): Result<List<T>> = runCatching {
        // An empty list becomes a NoSuchElementException failure, so read never succeeds with an
        // empty result.
        dao.getPosts(kind).map { gson.fromJson(it.json, type) }
            .ifEmpty { throw NoSuchElementException("No $kind kept.") }
    }

    /** Keeps [posts] after the first [keep] posts and answers the whole list. */
    fun write(keep: Int, posts: List<T>): Result<List<T>> = runCatching {
        // The position of 0 is a placeholder that replaceFrom renumbers. The list is then reread,
        // so the answer includes the kept posts.
        dao.replaceFrom(kind, keep, posts.map { CachedPost(kind, 0, gson.toJson(it)) })
        dao.getPosts(kind).map { gson.fromJson(it.json, type) }
    }
}
