package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.remote.IHistoryParam
import com.privovio.additionalinformation.model.vo.ChannelEvent
import io.reactivex.Flowable
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref
import kotlin.reflect.KClass
import org.reactivestreams.Subscription

private class HandlerEventSubscriber<T : Any>(
    private val handler: MultipleCacheHandler,
    private val isFirstSet: Ref.BooleanRef,
    private val configuration: SubscriptionConfiguration.Additional,
    private val kClass: KClass<out List<T>>,
    private val params: Array<out IHistoryParam>
) : Consumer<Subscription> {
    override fun accept(t: Subscription) {
        with(handler) {
            // Cancels any pending delayed teardown for this data type first, so a resubscribe
            // inside the cancel delay keeps the existing pipeline alive.
            removeAndCancelDelayJob(configuration.dataType)

            // The block runs only once channelEventProcessor has subscribers, so merged events are
            // not pushed before anyone listens.
            doAfterHasSubscribers(
                arrayOf(channelEventProcessor)
            ) {
                // 如果已經添加分析就跳過
                if (containsDisposable(configuration.dataType)) {
                    return@doAfterHasSubscribers
                }
                // History and reference events are merged, so both sources feed the same processor
                // in arrival order.
                val disposable = Flowable.merge(
                    getHistoryChannelEvent(
                        kClass = kClass,
                        configuration = configuration,
                        params = params
                    ),
                    getReferenceChannelEvent(
                        kClass = kClass,
                        configuration = configuration,
                        params = params
                    )
                ).subscribe(
                    {
                        channelEventProcessor.onNext(it)
                    },
                    {
                        // Errors are turned into a ChannelEvent.Error and sent on, so the
                        // processor itself is never terminated by one source failing.
                        channelEventProcessor.onNext(
                            ChannelEvent.Error(
                                configuration.dataType,
                                it
                            )
                        )
                    }
                )
                // Registered under the data type so the check above and the canceller can find it.
                addDisposable(disposable, configuration.dataType)
            }
        }
    }
}
