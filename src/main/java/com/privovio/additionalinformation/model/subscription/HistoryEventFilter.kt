package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.datamanager.BaseDataManager
import com.privovio.additionalinformation.model.vo.ChannelEvent
import io.reactivex.functions.Function
import kotlin.reflect.KClass

/**
 * 檢查來自訂閱的event，是否為更新版本，如果是更新版本才會往後傳遞 (組建歷史事件時的過濾器)
 *
 * @property handler 管理器
 * @property eventDataManagerMap 資料管理器
 * */
internal class HistoryEventFilter(
    private val handler: SubscriptionHandler,
    private val eventDataManagerMap: Map<KClass<*>, @JvmSuppressWildcards BaseDataManager>
) : Function<ChannelEvent, Pair<Boolean, ChannelEvent>> {
    override fun apply(event: ChannelEvent): Pair<Boolean, ChannelEvent> {
        // Only history additions are checked for version; every other event passes through as
        // latest unchanged.
        val historyAddition = event as? ChannelEvent.Message.History.Addition ?: return true to event
        // An empty history batch is always dropped, so subscribers never see a history event with
        // no rows.
        if (historyAddition.dataCollection.isEmpty()) return false to event
        // An unknown data type or a missing manager lets the addition pass as latest rather
        // than dropping it; otherwise the manager's isLatestData decides whether it passes.
        val kClass = handler.dataTypeToKClassMap[historyAddition.dataType] ?: return true to event
        val eventDataManager = eventDataManagerMap[kClass] ?: return true to event
        return eventDataManager.isLatestData(historyAddition)
    }
}
