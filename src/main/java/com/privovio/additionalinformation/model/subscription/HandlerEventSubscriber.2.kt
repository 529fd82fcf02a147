package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.remote.IHistoryParam
import com.privovio.additionalinformation.model.vo.ChannelEvent
import io.reactivex.Flowable
import kotlin.reflect.KClass

/**
 * 實際對事件進行 sink 的行為, 將合併後的事件寫入 handler 的 channelEventProcessor
 *
 * @property handler 持有 channelEventProcessor 的 handler
 * @property configuration 訂閱指定頻道
 * @property kClass 訂閱對象的類型
 * @property params 傳入的參數
 */
private class HandlerEventSubscriber(
    private val handler: MultipleSubscriptionHandler,
    private val configuration: SubscriptionConfiguration.RealTime,
    private val kClass: KClass<*>,
    private val params: Array<IHistoryParam>
) : () -> Unit {

    /**
     * At most one merged subscription exists per dataType. A second call returns early and keeps
     * the existing one.
     */
    override fun invoke() {
        //防止重複訂閱
        if (handler.containsDisposable(configuration.dataType)) {
            return
        }
        // Status, real-time and history events are interleaved in the order they arrive. No
        // ordering between the three sources is guaranteed.
        val disposable = Flowable.merge(
            handler.getStatusChannelEvent(
                clazz = kClass,
                param = params, configuration
            ),
            handler.getRealTimeChannelEvent(
                clazz = kClass,
                configuration = configuration
            ),
            handler.getHistoryChannelEvent(configuration)
        ).subscribe({ eventChannel ->
            handler.channelEventProcessor.onNext(eventChannel)
        }, {
            // If any source errors, the merged stream terminates, and this Error event is the last
            // thing forwarded for the subscription.
            handler.channelEventProcessor.onNext(
                ChannelEvent.Error(
                    dataType = configuration.dataType,
                    throwable = it
                )
            )
        })
        // Registering the disposable under the dataType is what makes the duplicate check above
        // succeed on later calls.
        handler.addDisposable(disposable, configuration.dataType)
    }
}
