/*
 * Supplies writing posts and a token login URL, and runs every call on ioDispatcher. Post fetches
 * go to remoteSource first. localSource is both the cache written after a successful remote fetch
 * and the fallback read when that fetch fails. The token path asks commonService for an access
 * token using the member's guid, auth token and app id, then wraps the token in a login URL on
 * serverUrl.
 */
package com.privovio.community.model.writing

import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.community.source.WritingDataSource
import com.privovio.community.source.remote.service.mobile.common.CommonMobileDataSource
import com.privovio.community.variable.writing.WritingPost
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URLEncoder

/**
 * 嗨！寫手Pro
 */
class WritingProRepository(private val serverUrl: String,
                           private val commonService: CommonMobileDataSource,
                           private val remoteSource: WritingDataSource,
                           private val localSource: WritingDataSource,
                           private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : WritingRepository {

    override suspend fun fetchWritingPost(
        apiParam: MemberApiParam,
        noteId: Long,
        fetchCount: Int,
        tags: List<String>
    ): Result<List<WritingPost>> = withContext(ioDispatcher){
        // fold returns whatever its branch returns. On success the caller gets the result of
        // saveWritingPost, not the raw remote list.
        val remoteSourceResult = remoteSource.fetchWritingPost(
            apiParam,
            noteId,
            fetchCount,
            tags
        )
        // Cache remote posts locally; fall back to the local copy when the remote fetch fails
        remoteSourceResult.fold(
            onSuccess = {
                localSource.saveWritingPost(noteId, it)
            },
            onFailure = {
                localSource.fetchWritingPost(
                    apiParam,
                    noteId,
                    fetchCount,
                    tags
                )
            }
        )
    }

    override suspend fun getAccessTokenToLookWriting(apiParam: MemberApiParam): Result<String> = withContext(ioDispatcher){
        commonService.getAccessToken(
            apiParam.guid,
            apiParam.authToken,
            apiParam.appId
        ).mapCatching {
            val accessToken = it.accessToken
            // A failure thrown inside mapCatching becomes a failed Result. A null or blank token
            // still gives a success holding an empty string, so callers must check for "" as well
            // as for failure.
            if (accessToken.isNullOrBlank()) "" else getTargetUrl(accessToken)
        }
    }

    private fun getTargetUrl(accessToken: String): String {
        // serverUrl is joined with no separator, so it must end with a slash. The token is
        // URL-encoded so characters such as + or / survive in the query, and redirect is left
        // empty.
        return "${serverUrl}datasite/Ashx/AccessTokenLogin/AccessTokenLogin.ashx?action=login&accesstoken=${URLEncoder.encode(accessToken, "UTF-8")}&redirect="
    }
}
