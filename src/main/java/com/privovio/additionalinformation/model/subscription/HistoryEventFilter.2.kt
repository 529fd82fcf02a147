package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.datamanager.BaseDataManager
import com.privovio.additionalinformation.model.vo.ChannelEvent
import io.reactivex.functions.Function
import kotlin.reflect.KClass

/**
 * 組建歷史事件時的過濾器
 *
 * @property handler 管理器
 * @property eventDataManagerMap 資料管理器
 */
internal class HistoryEventFilter(
    private val handler: SimpleCacheHandler,
    private val eventDataManagerMap: Map<KClass<*>, @JvmSuppressWildcards BaseDataManager>
) : Function<ChannelEvent, Pair<Boolean, ChannelEvent>> {
    override fun apply(event: ChannelEvent): Pair<Boolean, ChannelEvent> {
        // Events other than history additions always pass through unchanged.
        val historyAddition = event as? ChannelEvent.Message.History.Addition ?: return true to event
        // An empty history batch is always dropped, so subscribers never see a history event with
        // no rows.
        if (historyAddition.dataCollection.isEmpty()) return false to event

        val kClass = handler.dataTypeToKClassMap[historyAddition.dataType]
        // With no matching class or data manager, the event passes through; otherwise the
        // manager's isLatestData decides whether it passes, and a null verdict lets it through.
        val eventDataManager = eventDataManagerMap[kClass] ?: return true to event
        val result = eventDataManager.isLatestData(historyAddition) ?: return true to event
        return result
    }
}
