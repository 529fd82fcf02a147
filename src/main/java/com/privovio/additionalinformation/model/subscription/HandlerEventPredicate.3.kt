package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.ext.belongsTo
import com.privovio.additionalinformation.model.remote.IHistoryParam
import com.privovio.additionalinformation.model.vo.ChannelEvent
import io.reactivex.functions.Predicate
import kotlin.jvm.internal.Ref
import kotlin.reflect.KClass

/**
 * 過濾 [ChannelEvent] 確認是否屬於該 configuration
 */
private class HandlerEventPredicate(
    private val handler: SignalSubscriptionHandler,
    private val isFirstSet: Ref.BooleanRef,
    private val configuration: SubscriptionConfiguration.RealTime,
    private val kClass: KClass<out IHistoryParam>,
    private val params: Array<out IHistoryParam>
) : Predicate<ChannelEvent> {

    /**
     * Only membership in the configuration decides the result; the other constructor arguments are
     * unused here.
     */
    override fun test(it: ChannelEvent): Boolean {
        val belong = it.belongsTo(configuration)
        return belong
    }
}
