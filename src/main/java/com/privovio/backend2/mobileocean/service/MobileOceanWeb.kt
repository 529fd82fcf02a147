/*
 * Declares the forum calls used by app code and keeps Retrofit types out of them: text arrives as
 * a String and images as a File, and the implementation builds the parts. Every method returns a
 * Result, so callers branch on success or failure instead of catching. getPopularStocks takes the
 * broader ApiParam, while reading a post, liking, replying and creating need a MemberApiParam.
 */
package com.privovio.backend2.mobileocean.service

import com.privovio.backend2.base.model.request.ApiParam
import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.mobileocean.service.api.createarticle.requestbody.ArticleAppendClubParam
import com.privovio.backend2.mobileocean.service.api.createarticle.requestbody.ArticleAppendParam
import com.privovio.backend2.mobileocean.service.api.createarticle.responsebody.CreateArticleResponse
import com.privovio.backend2.mobileocean.service.api.getpopularstocks.requestbody.GetPopularStocksParam
import com.privovio.backend2.mobileocean.service.api.getpopularstocks.responsebody.GetPopularStocksResponse
import com.privovio.backend2.mobileocean.service.api.getsinglearticle.GetSingleArticleResponse
import com.privovio.backend2.mobileocean.service.api.likearticle.LikeArticleResponse
import com.privovio.backend2.mobileocean.service.api.replyarticle.ReplyArticleResponse
import java.io.File

/**
 * Forum posts: popular stocks, read a post, like, reply, create. Failures come back inside Result:
 * HttpException, EmptyBodyException or ServerException.
 */
interface MobileOceanWeb {
    /**
     * A guest may ask too (GuestApiParam).
     */
    suspend fun getPopularStocks(
        apiParam: ApiParam,
        param: GetPopularStocksParam
    ): Result<GetPopularStocksResponse>

    /**
     * Fetches one post and its replies by id. A server error detail in the reply arrives as a
     * ServerException failure.
     */
    suspend fun getSingleArticle(apiParam: MemberApiParam, articleId: Long): Result<GetSingleArticleResponse>

    /**
     * A success Result only means no error detail came back. The body's isSuccess, which may be
     * null, tells whether the like took.
     */
    suspend fun likeArticle(apiParam: MemberApiParam, articleId: Long): Result<LikeArticleResponse>

    /**
     * @param file an image to attach, or null
     */
    suspend fun replyArticle(
        apiParam: MemberApiParam,
        insertImage: String,
        postId: Long,
        content: String,
        isSuspiciousRumor: Boolean,
        file: File?
    ): Result<ReplyArticleResponse>

    /**
     * The images of appendParam are uploaded as files.
     */
    suspend fun createArticle(
        apiParam: MemberApiParam,
        text: String,
        alertContent: String?,
        appendClub: ArticleAppendClubParam?,
        appendParam: ArticleAppendParam?
    ): Result<CreateArticleResponse>
}
