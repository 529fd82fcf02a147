/*
 * Retrofit declarations for the after-market backend, with every value sent as a query parameter.
 * Each suspend call returns the raw Response, so its status and body are not checked here.
 * RealTimeAfterMarketWebImpl runs these calls on a background dispatcher, checks them and turns
 * them into Result. Its getDtno goes to queryDtno.
 */
package com.privovio.backend2.realtimeaftermarket.service

import com.privovio.backend2.base.model.response.dtno.DtnoData
import com.privovio.backend2.realtimeaftermarket.service.api.getdealdetail.StockDealDetail
import com.privovio.backend2.realtimeaftermarket.service.api.searchstock.SearchStock
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Market data in and after the trading hours: DTNO tables (numbered tables of titled columns),
 * the deals of a stock, and stock search.
 */
interface RealTimeAfterMarketService {

    /**
     * The table dtNo for a user's group (subGroupId, key narrow it); jwt is the member's token.
     */
    @GET("RealTimeAfterMarket/api/Dtno/Get")
    suspend fun getDtno(
        @Query("DtNo") dtNo: Long,
        @Query("UserId") userId: String,
        @Query("GroupId") groupId: String,
        @Query("SubGroupId") subGroupId: String,
        @Query("Key") key: Long,
        @Query("AppId") appId: Int,
        @Query("Guid") guid: String,
        @Query("AuthToken") jwt: String
    ): Response<DtnoData>

    /**
     * The table dtNo with its parameter string (groupId), from start, filtered by query, at most
     * limit rows (0: all).
     */
    @GET("RealTimeAfterMarket/api/Dtno/Query")
    suspend fun queryDtno(
        @Query("DtNo") dtNo: Long,
        @Query("GroupId") groupId: String,
        @Query("Start") start: String,
        @Query("Query") query: String,
        @Query("Limit") limit: Long,
        @Query("AppId") appId: Int,
        @Query("Guid") guid: String,
        @Query("AuthToken") authToken: String
    ): Response<DtnoData>

    /**
     * One page of deals for commKey. perReturnCode sets the page size and timeCode picks the page,
     * 0 for the latest, as described on RealTimeAfterMarketWeb. appId, guid and authToken identify
     * the app and member.
     */
    @GET("RealTimeAfterMarket/api/DealDetail/Get")
    suspend fun getStockDealDetail(
        @Query("CommKey") commKey: String,
        @Query("PerReturnCode") perReturnCode: Int,
        @Query("TimeCode") timeCode: Int,
        @Query("AppId") appId: Int,
        @Query("Guid") guid: String,
        @Query("AuthToken") authToken: String
    ): Response<StockDealDetail>

    /**
     * Stock search on the Search/Tw path; unlike the calls above it sends only the query key, with
     * no app id, guid or token.
     */
    @GET("RealTimeAfterMarket/api/Search/Tw")
    suspend fun searchStock(@Query("QueryKey") queryKey: String): Response<List<SearchStock>>

    /**
     * The same search on the Search/Us path, with the same SearchStock list answer.
     */
    @GET("RealTimeAfterMarket/api/Search/Us")
    suspend fun searchUsStock(@Query("QueryKey") queryKey: String): Response<List<SearchStock>>
}
