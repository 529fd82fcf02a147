/*
 * Serves video lists offline from one PostCache named "video". Both fetches hand the callback
 * whatever the cache reads, whatever their paging arguments, and saveVideoPost hands it the result
 * of writing the page at its skip count.
 */
package com.privovio.community.source.local.video

import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.community.source.VideoDataSource
import com.privovio.community.source.local.db.CommunityDatabase
import com.privovio.community.source.local.db.PostCache
import com.privovio.community.variable.video.VideoPost
import com.google.gson.Gson

/**
 * The videos listed so far, kept for offline reading; a page replaces those from its skip count on.
 */
class VideoLocalDataSource(database: CommunityDatabase, gson: Gson) : VideoDataSource {
    /**
     * Listed and bought videos share this cache, so a save from either list changes what both
     * fetches return.
     */
    private val cache = PostCache(database, gson, "video", VideoPost::class.java)

    override suspend fun fetchVideoList(
        apiParam: MemberApiParam,
        skipCount: Int,
        fetchCount: Int,
        chargeType: Int,
        block: suspend (Result<List<VideoPost>>) -> Unit
    ) = block(cache.read())

    override suspend fun saveVideoPost(
        skipCount: Int,
        posts: List<VideoPost>,
        block: suspend (Result<List<VideoPost>>) -> Unit
    ) = block(cache.write(skipCount, posts))

    override suspend fun fetchBoughtVideoList(
        apiParam: MemberApiParam,
        skipCount: Int,
        fetchCount: Int,
        block: suspend (Result<List<VideoPost>>) -> Unit
    ) = block(cache.read())
}
