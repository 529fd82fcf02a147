/*
 * Serves the taggable stocks from the local cache while the expiry time stored in shared
 * preferences lies ahead, otherwise from the server. After a successful fetch it refreshes the
 * cache and the expiry. The data sources report through callbacks, which ask turns into return
 * values.
 */
package com.privovio.community.model.labelstock

import com.privovio.community.source.LabelStockDataSource
import com.privovio.community.utils.CommunitySharedPreferences
import com.privovio.community.variable.User
import com.privovio.community.variable.forum.post.head.StockTag
import java.util.Calendar
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LabelStockProRepository(
    private val remoteDataSource: LabelStockDataSource,
    private val localDataSource: LabelStockDataSource,
    private val sharedPreferences: CommunitySharedPreferences,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : LabelStockRepository {

    /**
     * This relies on the data source calling the callback before returning; if it never does, the
     * "No answer" failure is returned.
     */
    private suspend fun ask(call: suspend (suspend (Result<List<StockTag>>) -> Unit) -> Unit): Result<List<StockTag>> {
        var answer: Result<List<StockTag>> = Result.failure(IllegalStateException("No answer"))
        call { answer = it }
        return answer
    }

    override suspend fun fetchStockTags(nowTime: Calendar, user: User): Result<List<StockTag>> =
        withContext(ioDispatcher) {
            // A failed local read falls through to the server instead of failing the call.
            if (nowTime.timeInMillis < sharedPreferences.stockTagsExpiredTime) {
                val kept = ask { localDataSource.getStockTags(nowTime, user, it) }
                if (kept.isSuccess) return@withContext kept
            }
            val fetched = ask { remoteDataSource.getStockTags(nowTime, user, it) }
            fetched.onSuccess { stocks ->
                val expiry = (nowTime.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, 1) }
                // Expiry is nowTime plus one day, e.g. 10:00 on the 1st gives 10:00 on the 2nd. It
                // is stored only after the save succeeds, so a failed save keeps the old expiry
                // time. fetched is returned either way.
                ask { localDataSource.saveCacheStockTags(nowTime, expiry, stocks, it) }
                    .onSuccess { sharedPreferences.stockTagsExpiredTime = expiry.timeInMillis }
            }
        }
}
