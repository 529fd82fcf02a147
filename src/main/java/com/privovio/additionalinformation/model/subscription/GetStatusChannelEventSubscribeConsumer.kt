/*
 * Subscribe callback that asks the handler to send a subscription for the configured data type and
 * channel. It does this only after the channel-event, history-event and WebSocket processors all
 * have subscribers.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.remote.IHistoryParam
import io.reactivex.functions.Consumer
import io.reactivex.processors.FlowableProcessor
import kotlin.reflect.KClass
import org.reactivestreams.Subscription

// On subscribe: send the subscription once all related processors have subscribers
internal class GetStatusChannelEventSubscribeConsumer<T : Any>(
    private val handler: MultipleSubscriptionHandler,
    private val configuration: SubscriptionConfiguration.RealTime,
    private val params: Array<IHistoryParam>,
    private val kClass: KClass<T>
) : Consumer<Subscription> {
    override fun accept(t: Subscription?) {
        // The processors are passed as one array spread with *, so a single wait covers the
        // channel, history and WebSocket streams together.
        handler.doAfterHasSubscribers(
            *arrayOf<FlowableProcessor<*>>(
                handler.channelEventProcessor,
                handler.historyEventProcessor,
                handler.webSocketProvider.processor
            )
        ) {
            handler.onSubscribe(
                dataType = configuration.dataType,
                params = params,
                subscribeChannel = configuration.subscribeChannel
            )
        }
    }
}
