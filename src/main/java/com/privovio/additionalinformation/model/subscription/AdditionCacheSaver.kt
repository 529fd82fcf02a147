/*
 * Writes a batch of history values to the addition cache on the handler's IO dispatcher, one
 * AdditionCache row per pair, and returns the list the DAO insert yields.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.local.AdditionCache
import kotlinx.coroutines.withContext

internal suspend fun HistoryCacheHandler.saveToAdditionCacheBody(
    valueWithComparison: List<Pair<Long, List<String>>>,
    type: String,
    suffix: String,
    expiredTime: Long,
    version: Int
): List<Long> {
    // An empty batch returns at once, before the save type is resolved or the dispatcher is
    // switched.
    if (valueWithComparison.isEmpty()) return emptyList()
    val typeInDb = getSaveType(type = type, suffix = suffix)
    return withContext(ioDispatcher) {
        // Each pair's first element becomes the row's comparison and its second becomes the value;
        // all rows share the type, version and expiry.
        additionDao.insert(
            *valueWithComparison.map { (updateTime, ids) ->
                AdditionCache(
                    type = typeInDb,
                    version = version,
                    cacheExpiredTime = expiredTime,
                    value = ids,
                    comparison = updateTime
                )
            }.toTypedArray()
        )
    }
}
