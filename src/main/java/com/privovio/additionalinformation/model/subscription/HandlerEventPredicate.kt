package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.ext.belongsTo
import com.privovio.additionalinformation.model.remote.IHistoryParam
import com.privovio.additionalinformation.model.vo.ChannelEvent
import io.reactivex.functions.Predicate
import kotlin.jvm.internal.Ref
import kotlin.reflect.KClass

/**
 * Filters channel events down to those that belong to this configuration; only the configuration
 * is read, the other constructor values go unused here.
 */
private class HandlerEventPredicate<T : Any>(
    private val handler: MultipleCacheHandler,
    private val isFirstSet: Ref.BooleanRef,
    private val configuration: SubscriptionConfiguration.Additional,
    private val kClass: KClass<out List<T>>,
    private val params: Array<out IHistoryParam>
) : Predicate<ChannelEvent> {
    override fun test(event: ChannelEvent): Boolean {
        return with(event) {
            // The event is the receiver, so belongsTo is called as an extension on ChannelEvent
            // with the configuration as argument.
            belongsTo(configuration)
        }
    }
}
