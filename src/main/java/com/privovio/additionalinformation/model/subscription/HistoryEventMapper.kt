package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.vo.ChannelEvent
import io.reactivex.functions.Function

/**
 * Pairs each incoming history event with whether it is the latest data.
 */
internal class HistoryEventMapper(
    private val scope: HistoryEventScope,
) : Function<ChannelEvent, Pair<Boolean, ChannelEvent>> {
    override fun apply(t: ChannelEvent): Pair<Boolean, ChannelEvent> {
        // Only real-time history messages are checked for recency; every other event passes as
        // true.
        return if(t is ChannelEvent.Message.History.RealTime){
            // get the data manager for this data type.
            val eventKClass = scope.handler.dataTypeToKClassMap[t.dataType]
            // With no data manager for the event's class, the message is treated as latest.
            val dataManager = scope.eventDataManagerMap[eventKClass]

            // See lastData is latest data with incoming data.
            dataManager?.isLatestData(t)
                ?: (true to t)

        } else {
            true to t
        }
    }
}
