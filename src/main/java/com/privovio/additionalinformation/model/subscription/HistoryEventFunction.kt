/*
 * Pairs each channel event with a flag so the stream can tell stale additions apart. Events other
 * than History.Addition always pass with true.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.datamanager.BaseDataManager
import com.privovio.additionalinformation.model.vo.ChannelEvent
import io.reactivex.functions.Function

/**
 * 用來判斷是否個別history event為最新資料
 */
internal class HistoryEventFunction(private val context: HistoryEventScope) :
    Function<ChannelEvent, Pair<Boolean, ChannelEvent>> {
    override fun apply(t: ChannelEvent): Pair<Boolean, ChannelEvent> {
        if (t !is ChannelEvent.Message.History.Addition) return (true to t)
        val kClass = context.handler.dataTypeToKClassMap[t.dataType]
        // With no BaseDataManager registered for the event's data type, the addition is treated as
        // latest.
        return (context.eventDataManagerMap[kClass] as? BaseDataManager)?.isLatestData(t)
            ?: (true to t)
    }
}
