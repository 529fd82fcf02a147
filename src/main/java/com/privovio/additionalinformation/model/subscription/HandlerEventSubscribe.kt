/*
 * Runs when a downstream subscribes. It first drops any pending delayed unsubscribe for this data
 * type. Once channelEventProcessor has subscribers, it runs HandlerEventSubscribeAction to start
 * the merged stream.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.remote.IHistoryParam
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref
import kotlin.reflect.KClass
import org.reactivestreams.Subscription

internal class HandlerEventSubscribe<T : Any>(
    private val handler: TargetSubscriptionHandler,
    private val isFirstSet: Boolean,
    private val configuration: SubscriptionConfiguration.RealTime,
    private val kClass: KClass<T>,
    private val params: Array<IHistoryParam>
) : Consumer<Subscription> {
    override fun accept(subscription: Subscription) {
        /**
         * 檢查要不要取消推遲斷線
         */
        handler.removeAndCancelDelayJob(configuration.dataType)

        handler.doAfterHasSubscribers(
            *arrayOf(
                handler.channelEventProcessor
            ),
            block = HandlerEventSubscribeAction<T>(
                handler = handler,
                isFirstSet = isFirstSet,
                configuration = configuration,
                kClass = kClass,
                params = params
            )
        )
    }
}
