package com.privovio.community.source

import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.community.variable.video.VideoPost

/**
 * Video data source
 *
 */
interface VideoDataSource {
    /**
     * Fetch video list
     *
     * @param apiParam user information
     * @param skipCount skip count
     * @param fetchCount fetch count
     * @param chargeType charge type
     * @param block return video post or error
     */
    suspend fun fetchVideoList(
        apiParam: MemberApiParam,
        skipCount: Int,
        fetchCount: Int,
        chargeType: Int,
        block: suspend (Result<List<VideoPost>>) -> Unit
    )

    /**
     * Save video list
     *
     * @param skipCount skip count
     * @param posts be update to cache
     */
    suspend fun saveVideoPost(
        skipCount: Int,
        posts: List<VideoPost>,
        block: suspend (Result<List<VideoPost>>) -> Unit
    )

    /**
     * Fetch bought video list
     *
     * @param apiParam user information
     * @param skipCount skip count
     * @param fetchCount fetch count
     * @param block return bought video or error
     */
    suspend fun fetchBoughtVideoList(
        apiParam: MemberApiParam,
        skipCount: Int,
        fetchCount: Int,
        block: suspend (Result<List<VideoPost>>) -> Unit
    )
}
