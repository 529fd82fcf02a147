/*
 * Asks the data manager registered for kClass whether each message is the latest data, and returns
 * that pair of flag and message. When the message is latest, it can also be cached. That save is
 * launched on handler.ioScope and not awaited, so apply returns before it finishes.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.datamanager.BaseDataManager
import com.privovio.additionalinformation.model.remote.IHistoryParam
import com.privovio.additionalinformation.model.vo.ChannelEvent
import io.reactivex.functions.Function
import kotlinx.coroutines.launch
import kotlin.reflect.KClass

internal class ReferenceChannelEventFunction(private val isNeedToCache: Boolean,
                                             private val handler: MultipleCacheHandler,
                                             private val configuration: SubscriptionConfiguration,
                                             private val kClass: KClass<*>,
                                             private val typeToParamMap: Map<String, IHistoryParam>) : Function<ChannelEvent.Message, Pair<Boolean, ChannelEvent.Message>> {
    override fun apply(t: ChannelEvent.Message): Pair<Boolean, ChannelEvent.Message> {
        // With no matching BaseDataManager, the result is false with an empty Output of the same
        // data type, replacing the original message.
        val latestData = (handler.eventDataManagerMap[kClass] as? BaseDataManager)?.isLatestData(t)
                ?: (false to ChannelEvent.Message.Output(t.dataType, emptyList()))
        // Caching needs all three conditions: the message is latest, isNeedToCache is set, and it
        // is a Message.Base.
        if (latestData.first && isNeedToCache && t is ChannelEvent.Message.Base) {
            handler.ioScope.launch {
                handler.saveReferenceDataToCache(kClass, configuration, t, typeToParamMap)
            }
        }
        return latestData
    }
}
