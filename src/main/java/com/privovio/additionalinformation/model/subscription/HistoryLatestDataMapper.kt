/*
 * Passes history real-time messages to the event data manager found through the handler's
 * data-type-to-class map, which returns the pass flag and event. Other events, and those with no
 * manager, pass as true.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.vo.ChannelEvent
import io.reactivex.functions.Function
import kotlin.Pair

internal class HistoryLatestDataMapper(
    private val scope: HistoryEventScope
): Function<ChannelEvent, Pair<Boolean, ChannelEvent>> {

    override fun apply(ce: ChannelEvent): Pair<Boolean, ChannelEvent> {
        return when (ce) {
            is ChannelEvent.Message.History.RealTime -> {
                val kclass = scope.handler.dataTypeToKClassMap[ce.dataType]
                val manager = scope.eventDataManagerMap[kclass]
                manager?.isLatestData(ce) ?: (true to ce)
            }
            else -> {
                true to ce
            }
        }
    }
}
