/*
 * Runs on the first subscription for a data type. It first clears any pending delayed job for that
 * type. Once channelEventProcessor has subscribers, it merges the handler's sources and forwards
 * each event into that processor. Any upstream error is wrapped as ChannelEvent.Error for the data
 * type. The disposable is stored under the data type, so later subscriptions reuse the running
 * upstream instead of starting another.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.remote.IHistoryParam
import com.privovio.additionalinformation.model.vo.ChannelEvent
import io.reactivex.Flowable
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref
import kotlin.reflect.KClass
import org.reactivestreams.Subscription

/**
 * 第一次 subscribe 的動作
 */
internal class HandlerEventSubscribeConsumer<T>(
    private val handler: SubscriptionHandler,
    private val isFirstSet: Ref.BooleanRef,
    private val configuration: SubscriptionConfiguration,
    private val kClass: KClass<*>,
    private val params: Array<IHistoryParam>
): Consumer<Subscription> {
    override fun accept(subscription: Subscription) {
        // Runs before the disposable check, so a delayed job still pending for this data type is
        // removed before the upstream is reused or started.
        handler.removeAndCancelDelayJob(configuration.dataType)
        handler.doAfterHasSubscribers(
            handler.channelEventProcessor,
            block = {
                when {
                    // A disposable is already stored for this data type, so the merged upstream is
                    // running and is not started again.
                    handler.containsDisposable(configuration.dataType) -> Unit
                    else -> {
                        //處理接收到的 websocket 資料
                        val emitterDisposable = Flowable.merge(sources()).subscribe(
                            {
                                handler.channelEventProcessor.onNext(it)
                            },
                            {
                                handler.channelEventProcessor.onNext(
                                    ChannelEvent.Error(
                                        dataType = configuration.dataType,
                                        throwable = it
                                    )
                                )
                            }
                        )
                        // Storing under the data type is what makes the containsDisposable check
                        // above skip duplicates, and lets a cancel remove this upstream by type.
                        with(handler) { emitterDisposable.addDisposable(configuration.dataType) }
                    }
                }
            })
    }

    /**
     * A history cache handler merges its history and reference events; a signal handler its
     * status, real-time and history events.
     */
    private fun sources(): List<Flowable<out ChannelEvent>> = when (handler) {
        is HistoryCacheHandler -> (configuration as SubscriptionConfiguration.Additional.History).let {
            listOf(
                handler.getHistoryChannelEvent(kClass, it, params),
                handler.getReferenceChannelEvent(kClass, it, params)
            )
        }
        else -> (configuration as SubscriptionConfiguration.RealTime).let {
            // Any handler that is not a HistoryCacheHandler must be a SignalSubscriptionHandler
            // with a RealTime configuration, or these casts throw ClassCastException.
            val signalHandler = handler as SignalSubscriptionHandler
            listOf(
                signalHandler.getStatusChannelEvent(kClass, params, it),
                signalHandler.getRealTimeChannelEvent(kClass, it),
                signalHandler.getHistoryChannelEvent(it)
            )
        }
    }
}
