package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.datamanager.BaseDataManager
import com.privovio.additionalinformation.model.vo.ChannelEvent
import io.reactivex.functions.Function
import kotlin.reflect.KClass

/**
 * 檢查來自訂閱的event，是否為更新版本，如果是更新版本才會往後傳遞
 * */
internal class HistoryEventFilter(
    private val handler: HistoryCacheHandler,
    private val eventDataManagerMap: Map<KClass<*>?, @JvmSuppressWildcards BaseDataManager>
) : Function<ChannelEvent, Pair<Boolean, ChannelEvent>> {

    override fun apply(event: ChannelEvent): Pair<Boolean, ChannelEvent> {
        // Only history additions are checked for version; every other event passes through as
        // latest unchanged.
        return if (event is ChannelEvent.Message.History.Addition) {
            val kClass: KClass<out Any>? =
                handler.dataTypeToKClassMap[event.dataType]
            // An unknown data type or a missing manager lets the addition pass as latest rather
            // than dropping it.
            eventDataManagerMap[kClass]?.isLatestData(event) ?: (true to event)
        } else {
            true to event
        }
    }
}
