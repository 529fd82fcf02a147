package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.ext.belongsTo
import com.privovio.additionalinformation.model.remote.IHistoryParam
import com.privovio.additionalinformation.model.vo.ChannelEvent
import io.reactivex.functions.Predicate
import kotlin.jvm.internal.Ref
import kotlin.reflect.KClass

/**
 * Only the event filter uses the configuration; the other constructor values are carried along
 * unused here.
 */
private class HandlerEventPredicate(
    private val handler: HistoryCacheHandler,
    private val isFirstSet: Ref.BooleanRef,
    private val configuration: SubscriptionConfiguration.Additional.History,
    private val kClass: KClass<*>,
    private val params: Array<out IHistoryParam>
) : Predicate<ChannelEvent> {
    /**
     * Passes only events that belong to this configuration, so one data type never sees another's
     * events.
     */
    override fun test(it: ChannelEvent): Boolean {
        return it.belongsTo(configuration)
    }
}
