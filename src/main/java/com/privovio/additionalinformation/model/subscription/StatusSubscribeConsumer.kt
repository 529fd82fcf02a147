/*
 * Consumer for the first subscription. It ignores the Subscription object itself and sends the
 * handler's onSubscribe the configuration's dataType as realTimeDataType, its subscribeChannel and
 * the given params.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.remote.IHistoryParam
import io.reactivex.functions.Consumer
import kotlin.reflect.KClass
import org.reactivestreams.Subscription

/**
 * 初次訂閱時的動作
 * 等相關 processor 都有訂閱者後，呼叫 onSubscribe 送出訂閱資訊
 */
internal class StatusSubscribeConsumer<T>(
    private val handler: SignalSubscriptionHandler,
    private val configuration: SubscriptionConfiguration.RealTime,
    private val params: Array<IHistoryParam>,
    private val kClass: KClass<*>
): Consumer<Subscription> {
    override fun accept(subscription: Subscription) {
        // The block runs only through doAfterHasSubscribers, so the timing of onSubscribe depends
        // on all three processors gaining subscribers, including the WebSocket provider's.
        handler.doAfterHasSubscribers(
            handler.channelEventProcessor, handler.historyEventProcessor, handler.webSocketProvider.processor,
            block = {
                handler.onSubscribe(
                    realTimeDataType = configuration.dataType,
                    params = params,
                    subscribeChannel = configuration.subscribeChannel
                )
            }
        )
    }
}
