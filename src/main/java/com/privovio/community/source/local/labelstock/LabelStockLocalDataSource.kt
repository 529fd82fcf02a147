/*
 * Backs stock tagging with the database. The cached list of taggable stocks and the tag history
 * are both read through one DAO, and every answer goes to the caller's block as a Result.
 */
package com.privovio.community.source.local.labelstock

import com.privovio.community.source.CommunityError
import com.privovio.community.source.LabelStockDataSource
import com.privovio.community.source.local.db.CommunityDatabase
import com.privovio.community.variable.User
import com.privovio.community.variable.forum.post.head.StockTag
import java.util.Calendar

/**
 * The taggable stocks and the tag history, kept in the database.
 */
class LabelStockLocalDataSource(database: CommunityDatabase) : LabelStockDataSource {
    private val dao = database.tagHistoryDao()

    /**
     * Cached rows hold no bull or bear type, so the returned tags carry only a key and a name.
     */
    override fun getCacheStockTags(): List<StockTag> =
        dao.getCache().map { StockTag(stockKey = it.stockKey, stockName = it.stockName) }

    override suspend fun getTagHistory(block: suspend (Result<List<StockTag>>) -> Unit) {
        block(runCatching {
            dao.getHistory().map {
                // first throws when a stored stockType matches no BullBear value. That failure,
                // like any DAO failure, is rethrown as a DB_FAILED CommunityError.
                StockTag(it.stockKey, it.stockName, StockTag.BullBear.values().first { b -> b.value == it.stockType })
            }
        }.recoverCatching { throw CommunityError(CommunityError.Code.DB_FAILED, CommunityError.API.GET_LABEL_STOCK_HISTORY, it) })
    }

    /** [compareTime] is the caller's to keep: it is when this list expires. */
    override suspend fun saveCacheStockTags(
        nowTime: Calendar,
        compareTime: Calendar,
        stockTags: List<StockTag>,
        block: suspend (Result<List<StockTag>>) -> Unit
    ) {
        // Both times go unused here; the stored list is replaced and then echoed back.
        block(runCatching {
            dao.replaceCache(stockTags.map { StockTagCache(it.stockKey, it.stockName) })
            stockTags
        })
    }

    override suspend fun getStockTags(
        nowTime: Calendar,
        user: User,
        block: suspend (Result<List<StockTag>>) -> Unit
    ) {
        // Only the cache is read, so nowTime and user go unused. An empty cache becomes an ILLEGAL
        // CommunityError rather than an empty success.
        block(runCatching { getCacheStockTags() }.mapCatching {
            if (it.isEmpty()) throw CommunityError(
                CommunityError.Code.ILLEGAL,
                CommunityError.API.GET_CACHE_STOCK_TAGS,
                NoSuchElementException("No stock tags kept.")
            )
            it
        })
    }
}
