/*
 * Implements OceanWeb by unpacking MemberApiParam into the appId, guid and authToken form fields
 * of OceanService, with each request run through the private call. call moves to the dispatcher,
 * checks the HTTP status, requires a body and turns a CMoneyError detail into ServerException. It
 * does all of this inside runCatching, so the caller gets a Result. Every response type here must
 * extend CMoneyError, since call's type bound requires it.
 */
package com.privovio.backend2.ocean.service

import com.privovio.backend2.base.model.exception.EmptyBodyException
import com.privovio.backend2.base.model.exception.ServerException
import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.base.model.response.error.CMoneyError
import com.privovio.backend2.ocean.service.api.checkHasJoinedClub.HasJoinedClubComplete
import com.privovio.backend2.ocean.service.api.getchannellatestarticle.GetChannelLatestArticleResponse
import com.privovio.backend2.ocean.service.api.getmanagerlist.GetManagerList
import com.privovio.backend2.ocean.service.api.variable.ArticleNeedInfo
import com.privovio.backend2.ocean.service.api.variable.SuccessResult
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import retrofit2.Response

/**
 * dispatcher defaults to Dispatchers.IO; a test can inject its own.
 */
internal class OceanWebImpl(
    private val service: OceanService,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : OceanWeb {

    override suspend fun getChannelLatestArticle(
        apiParam: MemberApiParam,
        lastId: Long,
        fetchCount: Int,
        latestCommentOnly: Boolean,
        channelIds: List<Long>,
        needInfo: ArticleNeedInfo
    ): Result<GetChannelLatestArticleResponse> = call {
        // This is the only typed argument converted here: needInfo.value turns the ArticleNeedInfo
        // into the Int form field.
        service.getChannelLatestArticle(
            appId = apiParam.appId,
            guid = apiParam.guid,
            authToken = apiParam.authToken,
            lastId = lastId,
            fetchCount = fetchCount,
            latestCommentOnly = latestCommentOnly,
            channelIds = channelIds,
            needInfo = needInfo.value
        )
    }

    override suspend fun getManagerList(
        apiParam: MemberApiParam,
        needInfo: Int,
        channelId: Long
    ): Result<GetManagerList> = call {
        // Arguments go positionally, so their order must match the OceanService parameters.
        service.getManagerList(apiParam.appId, apiParam.guid, apiParam.authToken, needInfo, channelId)
    }

    override suspend fun impeachArticle(
        apiParam: MemberApiParam,
        articleId: Long,
        reason: String
    ): Result<SuccessResult> = call {
        service.impeachArticle(apiParam.appId, apiParam.guid, apiParam.authToken, articleId, reason)
    }

    override suspend fun deleteArticle(apiParam: MemberApiParam, articleId: Long): Result<SuccessResult> =
        call { service.deleteArticle(apiParam.appId, apiParam.guid, apiParam.authToken, articleId) }

    override suspend fun isJoinedClub(
        apiParam: MemberApiParam,
        channelId: Long,
        joinType: Int
    ): Result<HasJoinedClubComplete> = call {
        service.isJoinedClub(apiParam.appId, apiParam.guid, apiParam.authToken, channelId, joinType)
    }

    override suspend fun changeCollectArticleState(
        apiParam: MemberApiParam,
        articleId: Long,
        isCollected: Boolean
    ): Result<SuccessResult> = call {
        service.changeCollectArticleState(
            apiParam.appId, apiParam.guid, apiParam.authToken, articleId, isCollected
        )
    }

    /**
     * Runs the request on the dispatcher. A non-2xx status fails with HttpException, a 2xx with no
     * body with EmptyBodyException, and a body with an error detail with ServerException.
     */
    private suspend fun <T : CMoneyError> call(request: suspend () -> Response<T>): Result<T> =
        withContext(dispatcher) {
            // runCatching wraps every throwable, including network IOExceptions, into the failed
            // Result.
            runCatching {
                val response = request()
                // Status is checked first, because a 4xx or 5xx Response carries no parsed body;
                // HttpException keeps its code for the caller.
                if (!response.isSuccessful) throw HttpException(response)
                val result = response.body() ?: throw EmptyBodyException()
                // A 2xx body with a null detail is the success value. Any detail, even one with no
                // code, makes the call fail.
                val detail = result.detail ?: return@runCatching result
                // A detail with code 5 and no message fails as ServerException(5, empty). A detail
                // with no code fails with -1.
                throw ServerException(detail.code ?: -1, detail.message.orEmpty())
            }
        }
}
