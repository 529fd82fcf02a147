package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.datamanager.BaseDataManager
import com.privovio.additionalinformation.model.vo.ChannelEvent

/**
 * Pairs each incoming history event with whether it is the latest data.
 */
internal class HistoryEventMapper<T, R>(
    private val owner: HistoryEvent
) :
    io.reactivex.functions.Function<ChannelEvent, Pair<Boolean, ChannelEvent>> {

    /**
     * Only real-time history events are checked; every other event is passed on marked as latest.
     */
    override fun apply(event: ChannelEvent): Pair<Boolean, ChannelEvent> {
        when (event) {
            is ChannelEvent.Message.History.RealTime -> {
                // get the data manager for this data type.
                val lastData: BaseDataManager<*>? =
                    owner.eventDataManagerMap[owner.handler.dataTypeToKClassMap[event.dataType]]
                // See lastData is latest data with incoming data.
                val latestMsg =
                    lastData?.isLatestData(event as ChannelEvent.Message) ?: return true to event
                return latestMsg
            }
            else -> {
            }
        }
        return true to event
    }

}
