/*
 * Implements RealTimeAfterMarketWeb by passing every request to one private call helper. That
 * helper runs the suspend Retrofit call on the injected dispatcher and turns each outcome into a
 * Result. The public methods only map their arguments onto RealTimeAfterMarketService parameters,
 * taking appId, guid and authToken from the ApiParam. Any exception, network failures included,
 * becomes a failure instead of propagating.
 */
package com.privovio.backend2.realtimeaftermarket.service

import com.privovio.backend2.base.model.exception.EmptyBodyException
import com.privovio.backend2.base.model.exception.ServerException
import com.privovio.backend2.base.model.request.ApiParam
import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.base.model.response.dtno.DtnoData
import com.privovio.backend2.base.model.response.error.CMoneyError
import com.privovio.backend2.realtimeaftermarket.service.api.getdealdetail.StockDealDetail
import com.privovio.backend2.realtimeaftermarket.service.api.searchstock.SearchStock
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import retrofit2.Response

/**
 * dispatcher defaults to Dispatchers.IO; callers such as tests can pass another to control where
 * requests run.
 */
internal class RealTimeAfterMarketWebImpl(
    private val service: RealTimeAfterMarketService,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : RealTimeAfterMarketWeb {

    override suspend fun getDtno(
        apiParam: ApiParam,
        dtNo: Long,
        groupId: String,
        start: String,
        query: String,
        limit: Long
    ): Result<DtnoData> = call {
        // Uses the Query endpoint, not Get, so groupId travels as the table's parameter string and
        // no user id is needed.
        service.queryDtno(
            dtNo = dtNo,
            groupId = groupId,
            start = start,
            query = query,
            limit = limit,
            appId = apiParam.appId,
            guid = apiParam.guid,
            authToken = apiParam.authToken
        )
    }

    override suspend fun getStockDealDetail(
        apiParam: MemberApiParam,
        commKey: String,
        perReturnCode: Int,
        timeCode: Int
    ): Result<StockDealDetail> = call {
        service.getStockDealDetail(
            commKey = commKey,
            perReturnCode = perReturnCode,
            timeCode = timeCode,
            appId = apiParam.appId,
            guid = apiParam.guid,
            authToken = apiParam.authToken
        )
    }

    override suspend fun searchStock(queryKey: String): Result<List<SearchStock>> =
        call { service.searchStock(queryKey) }

    override suspend fun searchUsStock(queryKey: String): Result<List<SearchStock>> =
        call { service.searchUsStock(queryKey) }

    /**
     * Runs the request on the dispatcher. A non-2xx status fails with HttpException, a 2xx with no
     * body with EmptyBodyException, and a body with an error detail with ServerException.
     */
    private suspend fun <T> call(request: suspend () -> Response<T>): Result<T> =
        withContext(dispatcher) {
            // runCatching turns every exception below, including the ones thrown on purpose, into
            // Result.failure.
            runCatching {
                val response = request()
                if (!response.isSuccessful) throw HttpException(response)
                val result = response.body() ?: throw EmptyBodyException()
                // Only bodies extending CMoneyError can carry a detail; a List<SearchStock> body
                // is not one, so it is returned once non-null. A null detail means success.
                val detail = (result as? CMoneyError)?.detail ?: return@runCatching result
                // A missing code becomes -1 and a missing message an empty string, so
                // ServerException is always built with values.
                throw ServerException(detail.code ?: -1, detail.message.orEmpty())
            }
        }
}
