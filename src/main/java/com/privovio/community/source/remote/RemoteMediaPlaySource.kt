/*
 * Fetches a media URL through MediaWeb on the I/O dispatcher and passes the service's Result
 * straight to the caller's block.
 */
package com.privovio.community.source.remote

import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.media.service.MediaWeb
import com.privovio.community.source.MediaDataSource
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RemoteMediaPlaySource constructor(
    private val mediaWeb: MediaWeb,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : MediaDataSource {
    override suspend fun getMediaUrl(
        apiParam: MemberApiParam,
        mediaId: Long,
        block: suspend (Result<String>) -> Unit
    ) {
        // The block is invoked inside withContext as well, so it also runs on ioDispatcher;
        // injecting another dispatcher changes both.
        withContext(ioDispatcher) {
            val result = mediaWeb.getMediaUrl(apiParam, mediaId = mediaId)
            block(result)
        }
    }
}
