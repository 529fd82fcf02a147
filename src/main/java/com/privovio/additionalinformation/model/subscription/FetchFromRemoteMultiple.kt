/*
 * Fetches history rows for one real-time subscription through the handler's web implementation and
 * publishes the outcome on the handler's history event processor. A failed result becomes a
 * ChannelEvent.Error tagged with the data type. A successful list of rows is prefixed with the
 * data type, saved according to the cache strategy, then emitted as a RealTime history message.
 * The handler supplies the dispatchers, expiry calculator, key suffix and save methods, while this
 * class holds only the configuration and param.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.local.CacheStrategy
import com.privovio.additionalinformation.model.vo.ChannelEvent
import com.privovio.additionalinformation.util.CalendarUtil
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

/**
 * 從 [com.privovio.backend2.additioninformationrevisit.service.AdditionalInformationRevisitWeb.getMultiple] 取得歷史資料, 並回傳給外部
 *
 * @property handler 可寫入事件給外部的 Handler
 * @property configuration 訂閱的特定類型頻道
 * @property param 訂閱的參數
 */
internal class FetchFromRemoteMultiple(
    private val handler: MultipleSubscriptionHandler,
    private val configuration: SubscriptionConfiguration.RealTime,
    internal val param: String
) {
    suspend operator fun invoke() {
        val result = handler.webImpl.getMultiple(
            apiParam = handler.apiParam,
            typeName = configuration.dataType,
            columns = configuration.subscribeChannel.columnNames,
            keyNamePath = configuration.subscribeChannel.keyNamePath,
            iGetMultipleValue = FetchFromRemoteMultipleValue(this)
        )

        // Only one branch runs, depending on whether the web call failed or succeeded.
        result.onFailure {
            handler.historyEventProcessor.onNext(
                ChannelEvent.Error(
                    configuration.dataType,
                    it
                )
            )
        }.onSuccess { list: List<List<String>> ->
            val output = withContext(handler.ioDispatcher + NonCancellable) {
                /*
                將每筆 atom list 的頭加上 dataType, 使最終的資料長成 [dataType, atom, atom, ..]
                 */
                val history = withContext(handler.operatorDispatcher) {
                    // Each row is copied with toMutableList before insertion, so the emitted rows
                    // are new lists; for data type T, row [a, b] becomes [T, a, b].
                    list.map {
                        it.toMutableList().apply {
                            add(0, configuration.dataType)
                        }
                    }
                }
                /*
                * 依快取策略保存資料
                * */
                if (configuration.cacheStrategy != CacheStrategy.Non) {
                    // Because this runs under NonCancellable, the expiry calculation and both
                    // saves finish even if the caller is cancelled meanwhile. The one expiry value
                    // is used twice, as a Calendar and as millis.
                    val expiredTime = withContext(handler.operatorDispatcher) {
                        handler.cacheTimeCalculator.getExpiredTime(
                            CalendarUtil.getTaiwanTime(),
                            configuration.cacheStrategy
                        )
                    }
                    // Both saves below share this key, derived from the configuration and param.
                    val cmKey = handler.getSuffix(configuration, param)
                    handler.saveToLocalStrategy(
                        expiredTime,
                        cmKey,
                        configuration.dataType,
                        configuration.version
                    )
                    handler.saveToAdditionCache(
                        history,
                        cmKey,
                        configuration.dataType,
                        expiredTime.timeInMillis,
                        configuration.version
                    )
                }
                // The rows are returned whether or not they were cached, so a CacheStrategy.Non
                // subscription still emits its history.
                history
            }
            // Emission happens only after the IO block returns, so any caching is done before
            // consumers see the history.
            handler.historyEventProcessor.onNext(
                ChannelEvent.Message.History.RealTime(
                    dataType = configuration.dataType,
                    dataCollection = output
                )
            )
        }

    }
}
