/*
 * Fetches video post lists from the remote source first, running on the injected dispatcher. A
 * successful remote page goes to the local source's saveVideoPost along with the caller's
 * callback. A failed one makes the local source answer the same query instead. Both methods follow
 * this path, so the caller gets results only through the callback they pass on.
 */
package com.privovio.community.model.video

import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.community.source.VideoDataSource
import com.privovio.community.variable.video.VideoPost
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class VideoProRepository(
    private val localDataSource: VideoDataSource,
    private val remoteDataSource: VideoDataSource,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : VideoRepository {

    override suspend fun fetchVideoList(
        apiParam: MemberApiParam,
        skipCount: Int,
        fetchCount: Int,
        chargeType: Int,
        block: suspend (result: Result<List<VideoPost>>) -> Unit
    ) = withContext(ioDispatcher) {
        remoteDataSource.fetchVideoList(apiParam, skipCount, fetchCount, chargeType) {
            // skipCount is passed with the page so the local save knows its offset, and block is
            // forwarded unchanged, so calling the caller on success rests with saveVideoPost.
            it.onSuccess { it2 ->
                localDataSource.saveVideoPost(skipCount, it2, block)
            }.onFailure {
                // Remote fetch failed, fall back to the local data
                localDataSource.fetchVideoList(apiParam, skipCount, fetchCount, chargeType, block)
            }
        }
    }

    override suspend fun fetchBoughtVideoList(
        apiParam: MemberApiParam,
        skipCount: Int,
        fetchCount: Int,
        block: suspend (result: Result<List<VideoPost>>) -> Unit
    ) = withContext(ioDispatcher) {
        remoteDataSource.fetchBoughtVideoList(apiParam = apiParam,
            skipCount = skipCount,
            fetchCount = fetchCount) {

            // This follows the same save-or-fallback rule as fetchVideoList, but without
            // chargeType.
            it.onSuccess { it2 ->
                localDataSource.saveVideoPost(skipCount, it2, block)
            }.onFailure {
                // Remote fetch failed, fall back to the local data
                localDataSource.fetchBoughtVideoList(apiParam, skipCount, fetchCount, block)
            }
        }
    }
}
