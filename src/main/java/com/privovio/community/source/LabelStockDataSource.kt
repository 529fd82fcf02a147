package com.privovio.community.source

import com.privovio.community.variable.User
import com.privovio.community.variable.forum.post.head.StockTag
import java.util.Calendar

/**
 * The stocks a post may tag, and the ones tagged lately.
 */
interface LabelStockDataSource {
    /** The stock list kept from the last fetch. */
    fun getCacheStockTags(): List<StockTag>

    /** The stocks tagged lately, latest first. */
    suspend fun getTagHistory(block: suspend (Result<List<StockTag>>) -> Unit)

    /** Keeps [stockTags] until [compareTime]. */
    suspend fun saveCacheStockTags(
        nowTime: Calendar,
        compareTime: Calendar,
        stockTags: List<StockTag>,
        block: suspend (Result<List<StockTag>>) -> Unit
    )

    /** Every stock that may be tagged. */
    suspend fun getStockTags(
        nowTime: Calendar,
        user: User,
        block: suspend (Result<List<StockTag>>) -> Unit
    )
}
