package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.remote.IHistoryParam
import com.privovio.additionalinformation.model.vo.ChannelEvent
import io.reactivex.Flowable
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref
import kotlin.reflect.KClass
import org.reactivestreams.Subscription

private class HandlerEventSubscribeConsumer(
    private val handler: HistoryCacheHandler,
    private val isFirstSet: Ref.BooleanRef,
    private val configuration: SubscriptionConfiguration.Additional.History,
    private val kClass: KClass<*>,
    private val params: Array<out IHistoryParam>
) : Consumer<Subscription> {
    /**
     * A new subscriber cancels any pending delayed teardown for this data type, so the cached
     * stream is kept instead of being cleared.
     */
    override fun accept(it: Subscription) {
        handler.removeAndCancelDelayJob(configuration.dataType)
        // Waits for the channel processor to have subscribers, so the first events are not emitted
        // before anyone listens.
        handler.doAfterHasSubscribers(arrayOf(handler.channelEventProcessor)) {
            // One merged stream per data type; a second subscriber must not start a duplicate
            // feed.
            if (handler.containsDisposable(configuration.dataType)) {
                return@doAfterHasSubscribers
            }
            // History and reference events share one stream, and an error from either one is sent
            // on as an error event, not as a stream error.
            val disposable = Flowable.merge(
                handler.getHistoryChannelEvent(
                    kClass,
                    configuration,
                    params
                ),
                handler.getReferenceChannelEvent(
                    kClass,
                    configuration,
                    params
                )
            ).subscribe({ event ->
                handler.channelEventProcessor.onNext(event)
            }, { error ->
                handler.channelEventProcessor.onNext(ChannelEvent.Error(configuration.dataType, error))
            })
            handler.addDisposable(disposable, configuration.dataType)
        }
    }
}
