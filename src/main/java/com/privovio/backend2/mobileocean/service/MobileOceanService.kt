/*
 * Declares the mobile forum endpoints, whose implementation Retrofit generates. Each returns the
 * raw Response, so MobileOceanWebImpl can check the status and the body itself instead of Retrofit
 * throwing. Reading and liking send everything as query values, while reply and create use
 * multipart bodies. MobileOceanWebImpl builds the text parts and image files for those bodies.
 */
package com.privovio.backend2.mobileocean.service

import com.privovio.backend2.mobileocean.service.api.createarticle.requestbody.ArticleAppendClubParam
import com.privovio.backend2.mobileocean.service.api.createarticle.requestbody.ArticleAppendParam
import com.privovio.backend2.mobileocean.service.api.createarticle.responsebody.CreateArticleResponse
import com.privovio.backend2.mobileocean.service.api.getpopularstocks.requestbody.GetPopularStocksParam
import com.privovio.backend2.mobileocean.service.api.getpopularstocks.responsebody.GetPopularStocksResponse
import com.privovio.backend2.mobileocean.service.api.getsinglearticle.GetSingleArticleResponse
import com.privovio.backend2.mobileocean.service.api.likearticle.LikeArticleResponse
import com.privovio.backend2.mobileocean.service.api.replyarticle.ReplyArticleResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * Forum posts of the mobile app and its popular stocks. The caller is named by AppId, Guid and
 * AuthToken in the query; posts and replies are multipart, so an image goes as a file part.
 */
interface MobileOceanService {

    /**
     * The POST body is GetPopularStocksParam written by the configured converter. The caller's
     * identity stays in the query string.
     */
    @POST("MobileOceanService/api/Stock/GetPopularStocks")
    suspend fun getPopularStocks(
        @Query("AppId") appId: Int,
        @Query("Guid") guid: String,
        @Query("AuthToken") authToken: String,
        @Body param: GetPopularStocksParam
    ): Response<GetPopularStocksResponse>

    /**
     * A GET with the article id as a query value, so no body is sent.
     */
    @GET("MobileOceanService/api/Article/GetSingle")
    suspend fun getSingleArticle(
        @Query("AppId") appId: Int,
        @Query("Guid") guid: String,
        @Query("AuthToken") authToken: String,
        @Query("ArticleId") articleId: Long
    ): Response<GetSingleArticleResponse>

    /**
     * Only query values are declared; there is no body parameter.
     */
    @POST("MobileOceanService/api/Article/Like")
    suspend fun likeArticle(
        @Query("AppId") appId: Int,
        @Query("Guid") guid: String,
        @Query("AuthToken") authToken: String,
        @Query("ArticleId") articleId: Long
    ): Response<LikeArticleResponse>

    /**
     * Content is a named text part. image is an unnamed part that carries its own form-data name,
     * and a null image is left out of the body. InsertImage and IsSuspiciousRumor travel in the
     * query, not in the multipart body.
     */
    @Multipart
    @POST("MobileOceanService/api/Article/Reply")
    suspend fun replyArticle(
        @Query("AppId") appId: Int,
        @Query("Guid") guid: String,
        @Query("AuthToken") authToken: String,
        @Query("ArticleId") articleId: Long,
        @Query("InsertImage") insertImage: String,
        @Query("IsSuspiciousRumor") isSuspiciousRumor: Boolean,
        @Part("Content") content: RequestBody,
        @Part image: MultipartBody.Part?
    ): Response<ReplyArticleResponse>

    /**
     * appendClub and appendParam go as JSON parts; a null one is left out.
     */
    @Multipart
    @POST("MobileOceanService/api/Article/Create")
    suspend fun createArticle(
        @Query("AppId") appId: Int,
        @Query("Guid") guid: String,
        @Query("AuthToken") authToken: String,
        @Part("Text") text: RequestBody,
        @Part("AlertContent") alertContent: RequestBody?,
        @Part("AppendClub") appendClub: ArticleAppendClubParam?,
        @Part("AppendParam") appendParam: ArticleAppendParam?,
        @Part images: List<MultipartBody.Part>
    ): Response<CreateArticleResponse>
}
