/*
 * Turns a page of remote history rows into parsed, sorted messages, saves those ordered after the
 * cached base into the additional cache, and sends them to history subscribers. The parse, filter
 * and save steps run on the IO dispatcher under NonCancellable, so cancelling the caller does not
 * stop them partway. Afterwards, the status in cacheStatusMap is marked as having enough data when
 * the remote page came back short. Otherwise any shortfall is read from local storage.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.remote.Param
import com.privovio.additionalinformation.model.vo.ChannelEvent
import com.privovio.additionalinformation.model.vo.HistoryCacheStatus
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

internal suspend fun HistoryCacheHandler.dealWithRemoteRawDataBody(
    configuration: SubscriptionConfiguration.Additional.History,
    param: Param,
    historyDataList: List<List<String>>,
    requireCount: Int
) {
    val cacheKey = getSuffix(configuration, param.target)
    // cacheDbId is the key into cacheStatusMap. baseOrderKey is null until a status exists for it.
    val cacheDbId = getSaveType(configuration.dataType, cacheKey)
    val baseOrderKey = cacheStatusMap[cacheDbId]?.base

    val pair = withContext(ioDispatcher + NonCancellable) {
        val expiredCacheTime = getCacheExpiredTime(configuration)
        val dataList = withContext(operatorDispatcher) {
            historyDataList.asSequence()
                .map {
                    it.toMutableList().apply {
                        // 寫入 type 至 data 最開頭
                        add(
                            index = 0,
                            element = configuration.dataType
                        )
                    }
                }
                .map { data ->
                    configuration.parser.parse(data)
                }
                .sorted()
                .map {
                    // Each parsed message is paired with its comparison key. That key is stored
                    // alongside the message when it is saved to the cache.
                    Pair(configuration.comparisonProvider.get(it), it)
                }
                .toList()
        }
        // 篩選掉已經在 cache 裡面的資料
        val filterDataList = dataList.filter {
            if (baseOrderKey == null) {
                // 沒有 cache 狀態時全部保留
                return@filter true
            }
            // An item is kept only when the base compares below it. An item equal to the base gets
            // 0 and is dropped, so the base is not saved again.
            val comparisonAns = baseOrderKey.compareTo(it.second)
            comparisonAns < 0
        }
        // 寫入 cache，並記錄過期時間
        if (filterDataList.isNotEmpty()) {
            val saveToCacheList = filterDataList.map {
                Pair(it.first, configuration.parser.toOrigin(it.second))
            }
            saveToAdditionCache(
                cacheKey,
                configuration.dataType,
                expiredCacheTime.timeInMillis,
                configuration.version,
                saveToCacheList
            )
        }
        // Both lists are returned. The full list's size decides whether the remote side ran out,
        // and the filtered list decides what gets inserted.
        return@withContext Pair(dataList, filterDataList)
    }

    val dataList = pair.first
    val insertDatasByFiltering = pair.second

    // 有需要塞入 cache 才告知 subscriber 有資料更新
    if (insertDatasByFiltering.isNotEmpty()) {
        historyEventProcessor.onNext(
            ChannelEvent.Message.History.Addition(
                additionType = configuration.dataType,
                dataCollection = insertDatasByFiltering.map(Pair<Long, ChannelEvent.Message.Base>::second).map(configuration.parser::toOrigin)
            )
        )
    }

    // With requireCount 20 and 12 rows returned, the status is set to hasEnough. An existing
    // status keeps its base. A new status takes the last sorted item, or null when the page is
    // empty.
    if (dataList.size < requireCount) {
        // 遠端資料已經沒有資料啦 >_>
        val updateCacheStatus = cacheStatusMap[cacheDbId]?.copy(
            hasEnough = true
        ) ?: HistoryCacheStatus(
            base = dataList.lastOrNull()?.second,
            hasEnough = true
        )
        cacheStatusMap[cacheDbId] = updateCacheStatus
        return
    }

    if (insertDatasByFiltering.size < requireCount) {
        // 從 local 拿資料
        val fetchCount = requireCount - insertDatasByFiltering.size
        // When nothing was inserted, the stored base is used instead. If that is also null, no
        // local fetch happens.
        val base = insertDatasByFiltering.lastOrNull()?.second ?: run {
            baseOrderKey
        } ?: return
        val orderKey = configuration.comparisonProvider.get(base)
        fetchFormLocal(
            configuration = configuration,
            param = param,
            lastBase = base,
            comparison = orderKey,
            count = fetchCount
        )
    }
}
