/*
 * Serves articles offline from a PostCache named "writing". The fetch returns everything cached,
 * and a save first works out how many cached posts to keep.
 */
package com.privovio.community.source.local.writing

import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.community.source.WritingDataSource
import com.privovio.community.source.local.db.CommunityDatabase
import com.privovio.community.source.local.db.PostCache
import com.privovio.community.variable.writing.WritingPost
import com.google.gson.Gson

/**
 * The articles read so far, kept for offline reading. A first page (note id 0) replaces them;
 * a later page is added after them.
 */
class WritingLocalDataSource(database: CommunityDatabase, gson: Gson) : WritingDataSource {
    private val cache = PostCache(database, gson, "writing", WritingPost::class.java)

    override suspend fun fetchWritingPost(
        apiParam: MemberApiParam,
        noteId: Long,
        fetchCount: Int,
        tags: List<String>
    ): Result<List<WritingPost>> = cache.read()

    override suspend fun saveWritingPost(noteId: Long, posts: List<WritingPost>): Result<List<WritingPost>> {
        // The page follows the cached post whose id is noteId: with cached ids [5, 8, 9] and
        // noteId 8, 2 posts are kept. An unknown id gives -1 + 1 = 0, and a failed read counts as
        // empty, so in both cases everything is replaced.
        val kept = if (noteId == 0L) 0 else cache.read().getOrDefault(emptyList())
            .indexOfFirst { it.id == noteId } + 1
        return cache.write(kept, posts)
    }
}
