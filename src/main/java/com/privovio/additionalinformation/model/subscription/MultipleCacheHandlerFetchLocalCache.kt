/*
 * Emits the cached history rows that belong to the request's target, then starts the remaining
 * queries. The suffix for the request and the data type form the DAO key, which is read together
 * with nowTime and the version. The rows are parsed on operatorDispatcher, kept only if their
 * parsed target equals param.target, and sorted by their parsed value. The raw values are emitted
 * as an Addition event before getOtherQuery runs.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.remote.IHistoryParam
import com.privovio.additionalinformation.model.vo.ChannelEvent
import java.util.Calendar
import kotlinx.coroutines.withContext

/**
 * 從之前的來源得到快取對應的歷史資料，然後再以其他條件查詢歷史資料
 */
internal suspend fun MultipleCacheHandler.fetchLocalCacheAndGetOtherQueryMultiple(
    param: IHistoryParam,
    configuration: SubscriptionConfiguration.Additional,
    nowTime: Calendar
) {
    debugLog("fetchLocalCacheAndGetOtherQueryMultipleStarted: target: ${param.target}")

    /**
     * 取得查詢條件對應的後綴
     */
    val suffix = getSuffix(
        configuration = configuration,
        param = param
    )

    // The key combines dataType with the suffix, so rows saved for a different request suffix are
    // not read here.
    val localData = additionDao.getAll(
        type = getSaveType(
            configuration.dataType,
            suffix
        ),
        time = nowTime.timeInMillis,
        version = configuration.version
    )

    val outputDataPair = withContext(operatorDispatcher) {
        val additionalParser = configuration.parser
        val targetFinder = configuration.targetFinder
        // Each raw value is paired with its parsed form, so filtering and sorting can use the
        // parsed object while the output keeps the raw value.
        localData
            .map {
                /**
                 * 產生排序所用參數，並解析快取資料
                 */
                it.value to additionalParser.parse(it.value)
            }
            .filter {
                /**
                 * 以現在的條件【target】去找出本地快取資料本來抓過的資料
                 */
                param.target == targetFinder.getTarget(it.second)
            }
            /**
             * 以排序欄位作排序
             */
            .sortedBy { it.second }
    }
    debugLog("fetchLocalCacheAndGetOtherQueryMultipleFinished: target: ${param.target}")

    // Only the raw cached values are emitted. An empty list is still sent, and getOtherQuery still
    // runs afterwards.
    val outputData = outputDataPair.map {
        it.first
    }

    /**
     * 輸出本地快取資料
     */
    historyEventProcessor.onNext(
        ChannelEvent.Message.History.Addition(
            additionType = configuration.dataType,
            dataCollection = outputData
        )
    )
    /**
     * 啟動其他條件的查詢去得到歷史資料
     */
    getOtherQuery(configuration, param)
}
