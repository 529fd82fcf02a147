/*
 * The contract callers use for after-market data. App and member identity are passed as ApiParam
 * or MemberApiParam instead of loose strings. RealTimeAfterMarketWebImpl fulfils it over
 * RealTimeAfterMarketService.
 */
package com.privovio.backend2.realtimeaftermarket.service

import com.privovio.backend2.base.model.request.ApiParam
import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.base.model.response.dtno.DtnoData
import com.privovio.backend2.realtimeaftermarket.service.api.getdealdetail.StockDealDetail
import com.privovio.backend2.realtimeaftermarket.service.api.searchstock.SearchStock

/**
 * DTNO tables, a stock's deals and stock search. Failures come back inside Result: HttpException,
 * EmptyBodyException or ServerException.
 */
interface RealTimeAfterMarketWeb {
    /**
     * Reads the table through the Query endpoint, so start, query and limit behave as described on
     * RealTimeAfterMarketService.queryDtno; a plain ApiParam suffices because no user id is sent.
     */
    suspend fun getDtno(
        apiParam: ApiParam,
        dtNo: Long,
        groupId: String,
        start: String,
        query: String,
        limit: Long
    ): Result<DtnoData>

    /**
     * @param perReturnCode how many deals a page holds
     * @param timeCode 0 for the latest page, else the timeCode of the page before
     */
    suspend fun getStockDealDetail(
        apiParam: MemberApiParam,
        commKey: String,
        perReturnCode: Int,
        timeCode: Int
    ): Result<StockDealDetail>

    /**
     * Takes no ApiParam, because the search endpoints accept only the key.
     */
    suspend fun searchStock(queryKey: String): Result<List<SearchStock>>

    suspend fun searchUsStock(queryKey: String): Result<List<SearchStock>>
}
