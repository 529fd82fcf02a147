/*
 * Runs when the status channel stream is subscribed. It passes the channel-event, history-event
 * and web socket processors to doAfterHasSubscribers, together with
 * StatusChannelEventSubscribeAction as the block to run.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.remote.IHistoryParam
import io.reactivex.functions.Consumer
import kotlin.reflect.KClass
import org.reactivestreams.Subscription

/**
 * 給 [TargetSubscriptionHandler.getStatusChannelEvent] 使用
 */
internal class StatusChannelEventSubscribe<T : Any>(
    private val handler: TargetSubscriptionHandler,
    private val configuration: SubscriptionConfiguration.RealTime,
    private val params: Array<IHistoryParam>,
    private val kClass: KClass<T>
) : Consumer<Subscription> {
    override fun accept(t: Subscription) {
        // The incoming Subscription is not used. Timing depends on doAfterHasSubscribers and the
        // three processors given to it.
        handler.doAfterHasSubscribers(
            *arrayOf(
                handler.channelEventProcessor,
                handler.historyEventProcessor,
                handler.webSocketProvider.processor
            ),
            block = StatusChannelEventSubscribeAction<T>(
                handler = handler,
                configuration = configuration,
                params = params,
                kClass = kClass
            )
        )
    }
}
