/*
 * Implements MobileOceanWeb over MobileOceanService, turning plain Strings and Files into the
 * OkHttp bodies and parts the endpoints need. Each method hands a lambda to the private call. call
 * switches to the dispatcher, runs the request and folds HTTP errors, missing bodies and server
 * error details into a failed Result. Because call is bounded by CMoneyError, every response type
 * used here must extend it. Text parts share TEXT, and every image part is named Image and typed
 * as JPEG.
 */
package com.privovio.backend2.mobileocean.service

import com.privovio.backend2.base.model.exception.EmptyBodyException
import com.privovio.backend2.base.model.exception.ServerException
import com.privovio.backend2.base.model.request.ApiParam
import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.base.model.response.error.CMoneyError
import com.privovio.backend2.mobileocean.service.api.createarticle.requestbody.ArticleAppendClubParam
import com.privovio.backend2.mobileocean.service.api.createarticle.requestbody.ArticleAppendParam
import com.privovio.backend2.mobileocean.service.api.createarticle.responsebody.CreateArticleResponse
import com.privovio.backend2.mobileocean.service.api.getpopularstocks.requestbody.GetPopularStocksParam
import com.privovio.backend2.mobileocean.service.api.getpopularstocks.responsebody.GetPopularStocksResponse
import com.privovio.backend2.mobileocean.service.api.getsinglearticle.GetSingleArticleResponse
import com.privovio.backend2.mobileocean.service.api.likearticle.LikeArticleResponse
import com.privovio.backend2.mobileocean.service.api.replyarticle.ReplyArticleResponse
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.HttpException
import retrofit2.Response
import java.io.File

internal class MobileOceanWebImpl(
    private val service: MobileOceanService,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : MobileOceanWeb {

    /**
     * Only appId, guid and authToken are read from ApiParam, so any ApiParam that fills them can
     * ask.
     */
    override suspend fun getPopularStocks(
        apiParam: ApiParam,
        param: GetPopularStocksParam
    ): Result<GetPopularStocksResponse> = call {
        service.getPopularStocks(apiParam.appId, apiParam.guid, apiParam.authToken, param)
    }

    override suspend fun getSingleArticle(
        apiParam: MemberApiParam,
        articleId: Long
    ): Result<GetSingleArticleResponse> = call {
        // Arguments go positionally, so their order must match the MobileOceanService parameters.
        service.getSingleArticle(apiParam.appId, apiParam.guid, apiParam.authToken, articleId)
    }

    override suspend fun likeArticle(apiParam: MemberApiParam, articleId: Long): Result<LikeArticleResponse> =
        call { service.likeArticle(apiParam.appId, apiParam.guid, apiParam.authToken, articleId) }

    override suspend fun replyArticle(
        apiParam: MemberApiParam,
        insertImage: String,
        postId: Long,
        content: String,
        isSuspiciousRumor: Boolean,
        file: File?
    ): Result<ReplyArticleResponse> = call {
        // postId becomes the ArticleId query value and content a UTF-8 text part. A null file
        // leaves the image part out.
        service.replyArticle(
            appId = apiParam.appId,
            guid = apiParam.guid,
            authToken = apiParam.authToken,
            articleId = postId,
            insertImage = insertImage,
            isSuspiciousRumor = isSuspiciousRumor,
            content = content.toRequestBody(TEXT),
            image = file?.toImagePart()
        )
    }

    override suspend fun createArticle(
        apiParam: MemberApiParam,
        text: String,
        alertContent: String?,
        appendClub: ArticleAppendClubParam?,
        appendParam: ArticleAppendParam?
    ): Result<CreateArticleResponse> = call {
        // A null alertContent or appendClub drops that part. images come from
        // appendParam.appendImages, which stays out of the JSON AppendParam part; a null
        // appendParam or a null list gives an empty list, so no image parts go out.
        service.createArticle(
            appId = apiParam.appId,
            guid = apiParam.guid,
            authToken = apiParam.authToken,
            text = text.toRequestBody(TEXT),
            alertContent = alertContent?.toRequestBody(TEXT),
            appendClub = appendClub,
            appendParam = appendParam,
            images = appendParam?.appendImages.orEmpty().map { it.toImagePart() }
        )
    }

    /**
     * Every file is sent under the field Image with its own file name and the JPEG type, whatever
     * its real format. OkHttp reads the file only when the request is written, so the file must
     * still exist then.
     */
    private fun File.toImagePart(): MultipartBody.Part =
        MultipartBody.Part.createFormData("Image", name, asRequestBody(IMAGE))

    /**
     * Runs the request on the dispatcher. A non-2xx status fails with HttpException, a 2xx with no
     * body with EmptyBodyException, and a body with an error detail with ServerException.
     */
    private suspend fun <T : CMoneyError> call(request: suspend () -> Response<T>): Result<T> =
        withContext(dispatcher) {
            runCatching {
                val response = request()
                if (!response.isSuccessful) throw HttpException(response)
                val result = response.body() ?: throw EmptyBodyException()
                // No cast is needed because T is bounded by CMoneyError, so detail is read
                // directly. A body without detail is the success value.
                val detail = result.detail ?: return@runCatching result
                // A detail with neither code nor message becomes ServerException(-1) with an empty
                // message.
                throw ServerException(detail.code ?: -1, detail.message.orEmpty())
            }
        }

    private companion object {
        /**
         * Parsed once and shared by all requests. TEXT states UTF-8, so the charset of text parts
         * is always declared.
         */
        val TEXT = "text/plain; charset=utf-8".toMediaType()
        val IMAGE = "image/jpeg".toMediaType()
    }
}
