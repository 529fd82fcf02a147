/*
 * Declares the video endpoints as Retrofit GET calls, with every parameter in the query string.
 * Replies come back as raw Response objects. The two list calls parse a JSON array straight into a
 * list, with no wrapper object and so no error fields around it.
 */
package com.privovio.backend2.media.service

import com.privovio.backend2.media.service.api.getlivevideolistbyappid.LiveStreamInfo
import com.privovio.backend2.media.service.api.getmediaurl.MediaUrl
import com.privovio.backend2.media.service.api.getpaidmedialistofmember.PaidMediaInfo
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Video endpoints. The member is named by AppId, Guid and AuthToken in the query.
 */
interface MediaService {

    /**
     * The app's videos and live streams, skip first, take at most; chargeType picks free or paid.
     */
    @GET("MediaService/api/Media/GetLiveVideoListByAppId")
    suspend fun getLiveVideoListByAppId(
        @Query("AppId") appId: Int,
        @Query("Guid") guid: String,
        @Query("AuthToken") authToken: String,
        @Query("Skip") skip: Int,
        @Query("Take") take: Int,
        @Query("ChargeType") chargeType: Int
    ): Response<List<LiveStreamInfo>>

    /**
     * Pages like the live list: Skip=20 with Take=10 asks for the third page of ten. No ChargeType
     * is sent, so paid and free are not chosen here.
     */
    @GET("MediaService/api/Media/GetPaidMediaListOfMember")
    suspend fun getPaidMediaListOfMember(
        @Query("AppId") appId: Int,
        @Query("Guid") guid: String,
        @Query("AuthToken") authToken: String,
        @Query("Skip") skip: Int,
        @Query("Take") take: Int
    ): Response<List<PaidMediaInfo>>

    /**
     * Asks for one video's URL by its Long MediaId, with the member trio; each video needs its own
     * request.
     */
    @GET("MediaService/api/Media/GetMediaUrl")
    suspend fun getMediaUrl(
        @Query("AppId") appId: Int,
        @Query("Guid") guid: String,
        @Query("AuthToken") authToken: String,
        @Query("MediaId") mediaId: Long
    ): Response<MediaUrl>
}
