package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.datamanager.BaseDataManager
import com.privovio.additionalinformation.model.vo.ChannelEvent
import io.reactivex.functions.Function

internal class HistoryEventMapper<T : Any, R>(
    private val scope: HistoryEventScope,
) : Function<ChannelEvent, Pair<Boolean, ChannelEvent>> {
    override fun apply(t: ChannelEvent): Pair<Boolean, ChannelEvent> {
        // Only real-time history messages are checked for recency; every other event passes as
        // true.
        return if(t is ChannelEvent.Message.History.RealTime){
            val eventKClass = scope.handler.dataTypeToKClassMap[t.dataType]
            // With no data manager for the event's class, the message is treated as latest.
            val dataManager = scope.eventDataManagerMap[eventKClass] as BaseDataManager<*,*>?

            dataManager?.isLatestData(message = t)
                ?: (true to t)

        } else {
            true to t
        }
    }
}
