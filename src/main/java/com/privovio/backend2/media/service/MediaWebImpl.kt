/*
 * Implements MediaWeb by unpacking MemberApiParam into the appId, guid and authToken arguments of
 * MediaService, and every request goes through the private call. call moves to the injected
 * dispatcher, runs the Retrofit request and turns an HTTP failure, a missing body or a server
 * error detail into a failed Result, so callers never catch. getMediaUrl adds one step after call,
 * pulling the url out of the body.
 */
package com.privovio.backend2.media.service

import com.privovio.backend2.base.model.exception.EmptyBodyException
import com.privovio.backend2.base.model.exception.ServerException
import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.base.model.response.error.CMoneyError
import com.privovio.backend2.media.service.api.getlivevideolistbyappid.LiveStreamInfo
import com.privovio.backend2.media.service.api.getpaidmedialistofmember.PaidMediaInfo
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import retrofit2.Response

/**
 * dispatcher defaults to Dispatchers.IO; a test can pass its own so requests run where it controls
 * them.
 */
internal class MediaWebImpl(
    private val service: MediaService,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : MediaWeb {

    override suspend fun getMediaList(
        memberApiParam: MemberApiParam,
        skip: Int,
        take: Int,
        chargeType: Int
    ): Result<List<LiveStreamInfo>> = call {
        service.getLiveVideoListByAppId(
            appId = memberApiParam.appId,
            guid = memberApiParam.guid,
            authToken = memberApiParam.authToken,
            skip = skip,
            take = take,
            chargeType = chargeType
        )
    }

    override suspend fun getPaidMediaListOfMember(
        apiParam: MemberApiParam,
        skip: Int,
        take: Int
    ): Result<List<PaidMediaInfo>> = call {
        // Arguments go positionally, so their order must match the MediaService parameters.
        service.getPaidMediaListOfMember(apiParam.appId, apiParam.guid, apiParam.authToken, skip, take)
    }

    /**
     * mapCatching runs only on success and keeps a failure from call as it is. A MediaUrl whose
     * url is null becomes an EmptyBodyException failure even though the HTTP body was present.
     */
    override suspend fun getMediaUrl(apiParam: MemberApiParam, mediaId: Long): Result<String> =
        call { service.getMediaUrl(apiParam.appId, apiParam.guid, apiParam.authToken, mediaId) }
            .mapCatching { it.url ?: throw EmptyBodyException() }

    /**
     * Runs the request on the dispatcher. A non-2xx status fails with HttpException, a 2xx with no
     * body with EmptyBodyException, and a body with an error detail with ServerException.
     */
    private suspend fun <T> call(request: suspend () -> Response<T>): Result<T> =
        withContext(dispatcher) {
            runCatching {
                val response = request()
                // Status is checked before the body, since a non-2xx Response carries no parsed
                // body; HttpException keeps the response so its code can be read.
                if (!response.isSuccessful) throw HttpException(response)
                val result = response.body() ?: throw EmptyBodyException()
                // The cast is needed because T is unbounded here. A list body is not a CMoneyError
                // and passes straight through, and a CMoneyError without detail is returned as the
                // success value.
                val detail = (result as? CMoneyError)?.detail ?: return@runCatching result
                // A missing code becomes -1 and a missing message becomes an empty message. For
                // example, a detail with code 7 and no message fails as ServerException(7, empty).
                throw ServerException(detail.code ?: -1, detail.message.orEmpty())
            }
        }
}
