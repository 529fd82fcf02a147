/*
 * Puts the configured data type at the front of each remote history row. Unless the cache strategy
 * is Non, it then records an expiry and caches the rows under a channel-and-targets key. Both
 * saves use the same key, type, version and expiry.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.local.CacheStrategy
import com.privovio.additionalinformation.util.CalendarUtil
import kotlinx.coroutines.withContext

/**
 * save history data from remote
 */
internal class RemoteHistoryStore(
    private val handler: TargetSubscriptionHandler,
    private val configuration: SubscriptionConfiguration.RealTime,
    private val params: Array<out String>,
    private val historyDataList: List<List<String>>
) {

    /**
     * Returns the prefixed rows whether or not they were cached.
     */
    suspend operator fun invoke(): List<List<String>> {
        // add data type to first point of targets
        val realTimeTargetsList = withContext(handler.operatorDispatcher) {
            historyDataList.map { list ->
                val mutableList = list.toMutableList()
                // A row [a, b] becomes [dataType, a, b]; toMutableList copies each row first, so
                // historyDataList itself is not changed.
                mutableList.add(index = 0, element = configuration.dataType)
                mutableList
            }
        }
        if (configuration.cacheStrategy != CacheStrategy.Non) {
            val expiredTime = withContext(handler.operatorDispatcher) {
                // expired time
                val taiwanTime = CalendarUtil.getTaiwanTime()
                handler.cacheTimeCalculator.getExpiredTime(
                    nowTime = taiwanTime,
                    strategy = configuration.cacheStrategy
                )
            }

            // This matches the key FetchFromLocalBlock reads with: the channel class's simple name
            // followed directly by params joined with underscores, so params x and y give name +
            // "x_y".
            val key = configuration.subscribeChannel::class.simpleName + params.joinToString("_")

            // store to local strategy
            handler.saveToLocalStrategy(
                expiredTime = expiredTime,
                suffix = key,
                type = configuration.dataType,
                version = configuration.version
            )

            // store into database, so we can fetch from local
            handler.saveToAdditionCache(
                data = realTimeTargetsList,
                suffix = key,
                type = configuration.dataType,
                expiredTime = expiredTime.timeInMillis,
                version = configuration.version
            )
        }
        return realTimeTargetsList
    }
}
