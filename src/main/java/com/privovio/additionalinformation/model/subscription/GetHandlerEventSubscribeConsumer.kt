/*
 * Subscribe callback for a real-time stream. It first clears any pending delayed cancel for the
 * data type. It then hands a HandlerEventSubscriber to the handler, to run once
 * channelEventProcessor has subscribers.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.remote.IHistoryParam
import io.reactivex.functions.Consumer
import io.reactivex.processors.FlowableProcessor
import kotlin.jvm.internal.Ref
import kotlin.reflect.KClass
import org.reactivestreams.Subscription

// On subscribe: drop any pending delayed cancel, then act once the channel processor has subscribers
internal class GetHandlerEventSubscribeConsumer<T : Any>(
    val handler: MultipleSubscriptionHandler,
    val isFirstSet: Boolean,
    val configuration: SubscriptionConfiguration.RealTime,
    val kClass: KClass<T>,
    val params: Array<IHistoryParam>
) : Consumer<Subscription> {
    override fun accept(t: Subscription?) {
        // Runs before the wait starts, using the same dataType key that the cancel action uses for
        // its delayed cleanup.
        handler.removeAndCancelDelayJob(typeName = configuration.dataType)
        handler.doAfterHasSubscribers(
            handler.channelEventProcessor,
            block = HandlerEventSubscriber(handler, configuration, kClass, params)
        )
    }
}
