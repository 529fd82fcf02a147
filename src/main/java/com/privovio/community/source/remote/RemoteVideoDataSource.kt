/*
 * Loads video posts from the media web service on the IO dispatcher and passes the result to a
 * callback instead of returning it. Both fetch methods call the service with skip/take paging.
 * Each then turns the returned items into VideoPost objects with a single VideoPost.Builder,
 * dropping any item the builder returns null for. Saving is not supported.
 */
package com.privovio.community.source.remote

import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.media.service.MediaWeb
import com.privovio.community.source.VideoDataSource
import com.privovio.community.variable.video.VideoPost
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RemoteVideoDataSource(
    private val mediaWeb: MediaWeb,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : VideoDataSource {
    override suspend fun fetchVideoList(
        apiParam: MemberApiParam,
        skipCount: Int,
        fetchCount: Int,
        chargeType: Int,
        block: suspend (Result<List<VideoPost>>) -> Unit
    ) {
        // The callback is invoked inside this block, so it also runs on ioDispatcher rather than
        // on the caller's dispatcher.
        withContext(ioDispatcher) {
            // mapCatching passes a service failure through unchanged and turns any exception
            // thrown while building posts into a failed Result, so block receives a failure
            // instead of the exception.
            val response: Result<List<VideoPost>> =
                mediaWeb.getMediaList(
                    memberApiParam = apiParam,
                    skip = skipCount,
                    take = fetchCount,
                    chargeType = chargeType,
                ).mapCatching { videoInfoList ->
                    val videoPostBuilder = VideoPost.Builder()
                    // For example, three items where the builder returns null for one give a list
                    // of two posts.
                    videoInfoList.mapNotNull { videoInfo ->
                        videoPostBuilder.build(videoInfo)
                    }
                }

            block(response)
        }
    }

    override suspend fun fetchBoughtVideoList(
        apiParam: MemberApiParam,
        skipCount: Int,
        fetchCount: Int,
        block: suspend (Result<List<VideoPost>>) -> Unit
    ) {
        withContext(ioDispatcher) {
            val response =
                mediaWeb.getPaidMediaListOfMember(apiParam, skipCount, fetchCount)
                    .mapCatching { videoInfoList ->
                        val videoPostBuilder = VideoPost.Builder()
                        videoInfoList.mapNotNull { boughtVideoInfo ->
                            videoPostBuilder.build(boughtVideoInfo)
                        }
                    }

            block(response)
        }
    }

    override suspend fun saveVideoPost(
        skipCount: Int,
        posts: List<VideoPost>,
        block: suspend (Result<List<VideoPost>>) -> Unit
    ) {
        // This always throws, whatever the arguments, and block is never called.
        throw IllegalArgumentException("No way to save post by remote.")
    }
}
