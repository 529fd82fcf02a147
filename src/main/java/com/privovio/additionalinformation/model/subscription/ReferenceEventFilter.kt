/*
 * Passes a subscription message for one KClass only when that class's data manager calls it the
 * latest. For a latest Base message it also starts a background save of reference data to the
 * cache on the handler's IO scope.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.remote.IHistoryParam
import com.privovio.additionalinformation.model.vo.ChannelEvent
import io.reactivex.functions.Function
import kotlin.reflect.KClass
import kotlinx.coroutines.launch

/**
 * 檢查來自訂閱的event，是否為更新版本，如果是更新版本才會往後傳遞
 * */
internal class ReferenceEventFilter(
    private val handler: HistoryCacheHandler,
    private val kClass: KClass<*>,
    private val configuration: SubscriptionConfiguration.Additional.History,
    private val typeToParamMap: Map<String, IHistoryParam>
) : Function<ChannelEvent.Message, Pair<Boolean, ChannelEvent.Message>> {

    override fun apply(event: ChannelEvent.Message): Pair<Boolean, ChannelEvent.Message> {
        // If no manager is registered for kClass, the message is rejected and replaced by an empty
        // Output with the same dataType.
        val isLatestData = handler.eventDataManagerMap[kClass]?.isLatestData(event)
                ?: (false to ChannelEvent.Message.Output(
                    dataType = event.dataType,
                    collection = emptyList()
                ))
        val isLatest = isLatestData.first
        val eventResult = isLatestData.second
        if (isLatest && event is ChannelEvent.Message.Base) {
            // The save is launched without waiting, so apply returns the verdict before the cache
            // write finishes.
            handler.ioScope.launch {
                handler.saveReferenceDataToCache(
                    targetKClass = kClass,
                    configuration = configuration,
                    event = event,
                    typeParamMap = typeToParamMap
                )
            }
        }
        return isLatest to eventResult
    }
}
