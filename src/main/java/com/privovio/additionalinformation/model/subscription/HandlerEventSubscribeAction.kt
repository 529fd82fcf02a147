/*
 * Merges the status, real-time and history channel streams into one subscription. Its events and
 * errors feed channelEventProcessor, and its disposable is stored under the configuration's data
 * type.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.remote.IHistoryParam
import com.privovio.additionalinformation.model.vo.ChannelEvent
import io.reactivex.Flowable
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref
import kotlin.reflect.KClass

internal class HandlerEventSubscribeAction<T : Any>(
    private val handler: TargetSubscriptionHandler,
    private val isFirstSet: Boolean,
    private val configuration: SubscriptionConfiguration.RealTime,
    private val kClass: KClass<T>,
    private val params: Array<IHistoryParam>
) : () -> Unit {
    override fun invoke() {
        /**
         * 已訂閱過，直接略過不訂閱
         */
        if (handler.containsDisposable(configuration.dataType)) {
            return
        }

        val flowable = Flowable.merge(
            handler.getStatusChannelEvent(
                kClass = kClass,
                params = params,
                configuration = configuration
            ),
            handler.getRealTimeChannelEvent(
                configuration = configuration,
                kClass = kClass
            ),
            handler.getHistoryChannelEvent(configuration = configuration)
        )
            .subscribe(
                { event ->
                    handler.channelEventProcessor.onNext(event)
                },
                { throwable ->
                    handler.channelEventProcessor.onNext(
                        ChannelEvent.Error(
                            dataType = configuration.dataType,
                            throwable = throwable
                        )
                    )
                }
            )

        // The with block is needed because addDisposable is declared as an extension inside the
        // handler.
        with(handler) { flowable.addDisposable(configuration.dataType) }
    }
}
