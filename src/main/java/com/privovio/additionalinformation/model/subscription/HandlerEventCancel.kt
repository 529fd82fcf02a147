/*
 * Runs when the event stream is cancelled. Rather than unsubscribing at once, it hands
 * HandlerEventCancelAction to the handler's delayOnCancel so the teardown can be postponed.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.remote.IHistoryParam
import io.reactivex.functions.Action
import kotlin.jvm.internal.Ref
import kotlin.reflect.KClass

internal class HandlerEventCancel<T : Any>(
    private val handler: TargetSubscriptionHandler,
    private val isFirstSet: Boolean,
    private val configuration: SubscriptionConfiguration.RealTime,
    private val kClass: KClass<T>,
    private val params: Array<IHistoryParam>
) : Action {
    /**
     * The delayed job is keyed by data type, the same key HandlerEventSubscribe passes to
     * removeAndCancelDelayJob when a new subscriber arrives.
     */
    override fun run() {
        /**
         * 實作 delay unsubscribe 的地方
         */
        handler.delayOnCancel(
            configuration.dataType,
            block = HandlerEventCancelAction(handler, configuration)
        )
    }
}
