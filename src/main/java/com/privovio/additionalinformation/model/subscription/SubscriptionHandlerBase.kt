package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.remote.IHistoryParam
import com.privovio.additionalinformation.model.vo.ChannelEvent
import io.reactivex.Flowable
import kotlin.reflect.KClass

/**
 * Only getChannel must be implemented; the callbacks have empty defaults, so a handler overrides
 * just the events it reacts to.
 */
interface SubscriptionHandlerBase {

    /**
     *  Getting a channel that contains a flow of all channel events.
     */
    fun getChannel(
        klass: Array<KClass<*>>,
        params: Array<Array<IHistoryParam>>
    ): Flowable<ChannelEvent>

    /**
     *  Some channel events for webSocket are received. In this time, you can
     *  handle the events. (ex: If you want to subscribe more data
     *  when receiving a special event).
     *
     *  @param[needKClass] The handler is looking for the data with this data structure.
     *  @param[sourceKClass] The data structure of source channel.
     *  @param[subscription] The wrapped data structure of source channel.
     */
    fun onReceiveSubscribe(
        needKClass: KClass<*>,
        sourceKClass: KClass<*>,
        subscription: ChannelEvent.Subscription.Subscribe
    ) {
    }

    /**
     *  Some channel events for webSocket are received. In this time, you can
     *  handle the events. (ex: If you want to unsubscribe by condition).
     *
     *  @param[needKClass] The handler is looking for the data with this data structure.
     *  @param[sourceKClass] The data structure of received data.
     *  @param[unSubscription] Contain the data of unsubscribe.
     */
    fun onReceiveUnsubscribe(
        needKClass: KClass<*>,
        sourceKClass: KClass<*>,
        unSubscription: ChannelEvent.Subscription
    ) {
    }

    /**
     *  Called when a close event is received. Does nothing by default.
     */
    fun onReceiveClose() {
    }
}
