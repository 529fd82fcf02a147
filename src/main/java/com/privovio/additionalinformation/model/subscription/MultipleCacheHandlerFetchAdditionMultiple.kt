/*
 * Loads history for an additional subscription whose recover setting is Recover.Multiple by
 * calling webImpl.getMultiple. A failed call is reported as a ChannelEvent.Error on
 * historyEventProcessor. On success, each returned row gets the data type added at its front, and
 * the rows are saved to the cache along with their expiry time. An Addition message is then
 * emitted. The cache writes run on the IO dispatcher under NonCancellable, so they finish before
 * the message goes out.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.remote.IHistoryParam
import com.privovio.additionalinformation.model.remote.Recover
import com.privovio.additionalinformation.model.vo.ChannelEvent
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

/**
 * 從 [Recover.Multiple] 來得到歷史資料
 */
internal suspend fun MultipleCacheHandler.fetchAdditionMultiple(
    configuration: SubscriptionConfiguration.Additional,
    param: IHistoryParam
) {
    // Any other recover kind makes the function return silently, without emitting any event.
    val targetConfiguration = configuration.recover as? Recover.Multiple ?: return

    val api = webImpl.getMultiple(
        apiParam = apiParam,
        typeName = configuration.dataType,
        columns = targetConfiguration.columns,
        keyNamePath = targetConfiguration.keyNamePath,
        iGetMultipleValue = FetchAdditionMultipleCallback(param)
    )
    // The return here ends the whole function after the Error event, so getOrThrow below only runs
    // on a successful result.
    api.onFailure { e ->
        historyEventProcessor.onNext(
            ChannelEvent.Error(
                dataType = configuration.dataType,
                throwable = e
            )
        )
        return
    }
    val result = api.getOrThrow()

    /**
     * 將結果儲存到快取，並且在通知外部有資料回來之前完成儲存
     */
    val resultInCoroutineScope = withContext(ioDispatcher + NonCancellable) {
        // The expiry time is computed once and passed to both saves, so the strategy record and
        // the cached rows carry the same time.
        val now = getCacheExpiredTime(configuration)

        /**
         * 產生一個合併 dataTypeSetting 到 list 上, 給 parser 進行解析
         */
        val list = withContext(operatorDispatcher) {
            result.map { jsonArray ->
                val jsonArrayMutableList = jsonArray.toMutableList()
                jsonArrayMutableList.apply {
                    // Inserting at index 0 shifts every row, so [a, b] becomes [dataType, a, b]
                    // for the parser.
                    add(0, configuration.dataType)
                }
            }
        }

        if (list.isEmpty()) {
            // An empty result skips both cache writes, but the empty list is still emitted as an
            // Addition below.
            return@withContext list
        }

        /**
         * 取出當時的請求內容
         */
        val suffix = getSuffix(
            configuration = configuration,
            param = param
        )

        /**
         * 存入新的快取時間
         */
        saveToLocalStrategy(
            expiredTime = now,
            suffix = suffix,
            type = configuration.dataType,
            version = configuration.version
        )

        /**
         * 以新的結果存入快取中
         */
        saveToAdditionCache(
            data = list,
            suffix = suffix,
            type = configuration.dataType,
            expiredTime = now.timeInMillis,
            version = configuration.version
        )
        list
    }

    // 輸出結果
    historyEventProcessor.onNext(
        ChannelEvent.Message.History.Addition(
            additionType = configuration.dataType,
            dataCollection = resultInCoroutineScope
        )
    )
}
