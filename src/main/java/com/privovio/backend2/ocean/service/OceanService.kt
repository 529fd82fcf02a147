/*
 * Declares the channel forum endpoints. Each is a URL-encoded form POST that returns the raw
 * Response for OceanWebImpl to check. needInfo and joinType are plain Int codes here; OceanWebImpl
 * converts ArticleNeedInfo to its value before calling.
 */
package com.privovio.backend2.ocean.service

import com.privovio.backend2.ocean.service.api.checkHasJoinedClub.HasJoinedClubComplete
import com.privovio.backend2.ocean.service.api.getchannellatestarticle.GetChannelLatestArticleResponse
import com.privovio.backend2.ocean.service.api.getmanagerlist.GetManagerList
import com.privovio.backend2.ocean.service.api.variable.SuccessResult
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Forum channel endpoints, as form posts naming the member by AppId, Guid and AuthToken. A list
 * field (ChannelIds) is sent once per item.
 */
interface OceanService {

    /**
     * lastId goes out as BaseArticleId. ChannelIds repeats once per id, and an empty list sends
     * none of that field.
     */
    @FormUrlEncoded
    @POST("OceanService/api/Channel/GetLatestArticle")
    suspend fun getChannelLatestArticle(
        @Field("AppId") appId: Int,
        @Field("Guid") guid: String,
        @Field("AuthToken") authToken: String,
        @Field("BaseArticleId") lastId: Long,
        @Field("FetchCount") fetchCount: Int,
        @Field("IsLatestCommentOnly") latestCommentOnly: Boolean,
        @Field("ChannelIds") channelIds: List<Long>,
        @Field("ArticleNeedInfo") needInfo: Int
    ): Response<GetChannelLatestArticleResponse>

    /**
     * needInfo is sent as given; OceanWeb also takes it as a raw Int.
     */
    @FormUrlEncoded
    @POST("OceanService/api/Channel/GetManagerList")
    suspend fun getManagerList(
        @Field("AppId") appId: Int,
        @Field("Guid") guid: String,
        @Field("AuthToken") authToken: String,
        @Field("NeedInfo") needInfo: Int,
        @Field("ChannelId") channelId: Long
    ): Response<GetManagerList>

    /**
     * The reason text is URL-encoded by Retrofit into the form.
     */
    @FormUrlEncoded
    @POST("OceanService/api/Article/Impeach")
    suspend fun impeachArticle(
        @Field("AppId") appId: Int,
        @Field("Guid") guid: String,
        @Field("AuthToken") authToken: String,
        @Field("ArticleId") articleId: Long,
        @Field("Reason") reason: String
    ): Response<SuccessResult>

    /**
     * Only the article id names what to delete.
     */
    @FormUrlEncoded
    @POST("OceanService/api/Article/Delete")
    suspend fun deleteArticle(
        @Field("AppId") appId: Int,
        @Field("Guid") guid: String,
        @Field("AuthToken") authToken: String,
        @Field("ArticleId") articleId: Long
    ): Response<SuccessResult>

    /**
     * joinType is a raw Int code passed through unchanged.
     */
    @FormUrlEncoded
    @POST("OceanService/api/Club/HasJoined")
    suspend fun isJoinedClub(
        @Field("AppId") appId: Int,
        @Field("Guid") guid: String,
        @Field("AuthToken") authToken: String,
        @Field("ChannelId") channelId: Long,
        @Field("JoinType") joinType: Int
    ): Response<HasJoinedClubComplete>

    /**
     * The wanted state goes out as IsCollected, written as true or false in the form.
     */
    @FormUrlEncoded
    @POST("OceanService/api/Article/ChangeCollectState")
    suspend fun changeCollectArticleState(
        @Field("AppId") appId: Int,
        @Field("Guid") guid: String,
        @Field("AuthToken") authToken: String,
        @Field("ArticleId") articleId: Long,
        @Field("IsCollected") isCollected: Boolean
    ): Response<SuccessResult>
}
