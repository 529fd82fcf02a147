/*
 * Serves the remote side of the label-stock source. The cache, history and save operations throw
 * at once, and only getStockTags does any work. That method calls the after-market service with
 * the user's credentials and checks the HTTP status and body. It then finds two labelled columns
 * in the title row and turns each data row into a StockTag. The outcome reaches the caller through
 * the block as a Result.
 */
package com.privovio.community.source.remote

import com.privovio.backend2.realtimeaftermarket.service.RealTimeAfterMarketService
import com.privovio.community.source.CommunityError
import com.privovio.community.source.LabelStockDataSource
import com.privovio.community.variable.User
import com.privovio.community.variable.forum.post.head.StockTag
import retrofit2.HttpException
import java.util.Calendar

class RemoteLabelStockDataSource constructor(
    private val realTimeAfterMarket: RealTimeAfterMarketService
) : LabelStockDataSource {
    /**
     * Throws CommunityError with Code.ILLEGAL on every call, so cached tags have to come from
     * another source.
     */
    override fun getCacheStockTags(): List<StockTag> {
        throw CommunityError(
            code = CommunityError.Code.ILLEGAL,
            api = CommunityError.API.GET_CACHE_STOCK_TAGS,
            cause = IllegalArgumentException("No cache list in Remote.")
        )
    }

    /**
     * Throws before the block is ever invoked, so the failure reaches the caller as an exception,
     * not as a Result.
     */
    override suspend fun getTagHistory(block: suspend (Result<List<StockTag>>) -> Unit) {
        throw CommunityError(
            code = CommunityError.Code.ILLEGAL,
            api = CommunityError.API.GET_LABEL_STOCK_HISTORY,
            cause = IllegalArgumentException("No History list in Remote.")
        )
    }

    override suspend fun saveCacheStockTags(
        nowTime: Calendar,
        compareTime: Calendar,
        stockTags: List<StockTag>,
        block: suspend (Result<List<StockTag>>) -> Unit
    ) {
        // Throws a plain IllegalArgumentException rather than a CommunityError, and never calls
        // the block.
        throw IllegalArgumentException("Don't do the save action in remote.")
    }

    override suspend fun getStockTags(
        nowTime: Calendar,
        user: User,
        block: suspend (Result<List<StockTag>>) -> Unit
    ) {
        // Every failure below, the request's own included, is passed to the block as
        // Result.failure; errors that are not CommunityError are wrapped with Code.NETWORK.
        runCatching {
            val response = realTimeAfterMarket.getDtno(
                dtNo = 4210983L,
                userId = "",
                groupId = "",
                subGroupId = "",
                key = 0L,
                appId = user.appId,
                guid = user.guid,
                jwt = user.authToken
            )
            // A non-2xx status becomes Code.SERVER, carrying an HttpException built from the
            // response.
            if (response.isSuccessful.not()) {
                throw CommunityError(
                    code = CommunityError.Code.SERVER,
                    api = CommunityError.API.GET_STOCK_TAGS,
                    cause = HttpException(response)
                )
            }
            val body = response.body()
            val title = body?.title
            val result = body?.data
            // A missing body, title row or data list is also reported as Code.SERVER.
            if (body == null || title == null || result == null) {
                throw CommunityError(
                    code = CommunityError.Code.SERVER,
                    api = CommunityError.API.GET_STOCK_TAGS,
                    cause = HttpException(response)
                )
            }
            // Column positions of the stock id and the stock name
            val stockIndexs = mutableListOf<Int>()
            // Indices are collected in title order, so stockIndexs[0] is whichever of the two
            // labels appears first; a title of [X, id label, name label] gives [1, 2].
            title.forEachIndexed { index, entity ->
                when (entity) {
                    "股票代號" -> stockIndexs.add(index)
                    "股票名稱" -> stockIndexs.add(index)
                    else -> Unit
                }
            }

            // Exactly two matches are required, so a missing or repeated label (one or three
            // indices) fails as Code.SERVER.
            if (stockIndexs.size != 2) {
                throw CommunityError(
                    code = CommunityError.Code.SERVER,
                    api = CommunityError.API.GET_STOCK_TAGS,
                    cause = HttpException(response)
                )
            }
            // Null rows are dropped. A row shorter than a collected index throws out of get, and
            // the failure branch reports that as Code.NETWORK.
            result.mapNotNull { strings ->
                strings?.run {
                    StockTag(stockKey = get(stockIndexs[0]), stockName = get(stockIndexs[1]))
                }
            }
        }.onFailure { throwable ->
            throwable.printStackTrace()
        }.fold(
            onSuccess = { stocks ->
                block(Result.success(stocks))
            },
            onFailure = {
                val error = if (it is CommunityError) {
                    it
                } else {
                    CommunityError(
                        code = CommunityError.Code.NETWORK,
                        api = CommunityError.API.GET_STOCK_TAGS,
                        cause = it
                    )
                }
                block(Result.failure(error))
            }
        )
    }
}
