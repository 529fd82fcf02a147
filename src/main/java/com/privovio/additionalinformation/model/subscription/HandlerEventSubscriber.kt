/*
 * Merges several channel event streams for one data type into the handler's shared
 * channelEventProcessor. Stream errors become ChannelEvent.Error values tagged with that data
 * type. The accept path casts the handler to MultipleCacheHandler and the configuration to
 * Additional, while invoke casts them to MultipleSubscriptionHandler and RealTime, so a mismatched
 * pairing throws ClassCastException. Both paths store the resulting Disposable under
 * configuration.dataType and return early when one already exists, so each data type keeps one
 * upstream subscription.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.remote.IHistoryParam
import com.privovio.additionalinformation.model.vo.ChannelEvent
import io.reactivex.Flowable
import io.reactivex.functions.Consumer
import kotlin.reflect.KClass
import org.reactivestreams.Subscription

/**
 * 實際對事件進行 sink 的行為, 將合併後的事件寫入 handler 的 channelEventProcessor
 *
 * As a [Consumer] of the subscription it serves a [MultipleCacheHandler] (history and reference
 * events); called as a function it serves a [MultipleSubscriptionHandler] (status, real-time and
 * history events).
 *
 * @property handler 持有 channelEventProcessor 的 handler
 * @property configuration 訂閱指定頻道
 * @property kClass 訂閱對象的類型
 * @property params 傳入的參數
 */
internal class HandlerEventSubscriber(
    private val handler: SubscriptionHandler,
    private val configuration: SubscriptionConfiguration,
    private val kClass: KClass<*>,
    private val params: Array<IHistoryParam>
) : Consumer<Subscription>, () -> Unit {
    override fun accept(t: Subscription) {
        with(handler as MultipleCacheHandler) {
            val configuration = configuration as SubscriptionConfiguration.Additional
            // This runs before the deferred containsDisposable check, so the delay job for this
            // data type is removed even when the merged stream already exists.
            removeAndCancelDelayJob(configuration.dataType)
            // The merge is deferred through doAfterHasSubscribers, with the processor as its only
            // vararg argument.
            doAfterHasSubscribers(
                *arrayOf(channelEventProcessor)
            ) {
                // 如果已經添加分析就跳過
                if (containsDisposable(configuration.dataType)) {
                    return@doAfterHasSubscribers
                }
                // With Flowable.merge, history and reference events interleave in emission order,
                // and an error from either source ends the whole merged stream.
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
                        // The error is pushed as an ordinary onNext value rather than onError, so
                        // the shared processor is never terminated and keeps serving other data
                        // types.
                        channelEventProcessor.onNext(
                            ChannelEvent.Error(
                                configuration.dataType,
                                it
                            )
                        )
                    }
                )
                // Registering under the data type is what the containsDisposable guard above finds
                // on later calls.
                disposable.addDisposable(configuration.dataType)
            }
        }
    }

    override fun invoke() {
        val handler = handler as MultipleSubscriptionHandler
        val configuration = configuration as SubscriptionConfiguration.RealTime
        //防止重複訂閱
        if (handler.containsDisposable(configuration.dataType)) {
            return
        }
        // Unlike accept, nothing is deferred here, so the status, real-time and history streams
        // are subscribed at once.
        val disposable = Flowable.merge(
            handler.getStatusChannelEvent(
                kClass = kClass,
                params = params, configuration
            ),
            handler.getRealTimeChannelEvent(
                kClass = kClass,
                configuration = configuration
            ),
            handler.getHistoryChannelEvent(configuration)
        ).subscribe({ eventChannel ->
            handler.channelEventProcessor.onNext(eventChannel)
        }, {
            handler.channelEventProcessor.onNext(
                ChannelEvent.Error(
                    dataType = configuration.dataType,
                    throwable = it
                )
            )
        })
        // addDisposable is called inside with(handler) because it is only reachable in the
        // handler's scope.
        with(handler) { disposable.addDisposable(configuration.dataType) }
    }
}
