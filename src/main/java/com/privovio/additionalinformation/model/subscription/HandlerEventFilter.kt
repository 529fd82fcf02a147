/*
 * Keeps only the channel events that belong to this subscription's real-time configuration. The
 * whole decision is delegated to the belongsTo extension.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.ext.belongsTo
import com.privovio.additionalinformation.model.remote.IHistoryParam
import com.privovio.additionalinformation.model.vo.ChannelEvent
import io.reactivex.functions.Predicate
import kotlin.jvm.internal.Ref
import kotlin.reflect.KClass

/**
 * 只留下屬於此訂閱設定的事件
 */
internal class HandlerEventFilter<T : Any>(
    private val handler: TargetSubscriptionHandler,
    private val isFirstSet: Boolean,
    private val configuration: SubscriptionConfiguration.RealTime,
    private val kClass: KClass<T>,
    private val params: Array<IHistoryParam>
) : Predicate<ChannelEvent> {
    /**
     * Only configuration affects the result; the other constructor values play no part in the
     * test.
     */
    override fun test(t: ChannelEvent): Boolean {
        return t.belongsTo(configuration)
    }
}
