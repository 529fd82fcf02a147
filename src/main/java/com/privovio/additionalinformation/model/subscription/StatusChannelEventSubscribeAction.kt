/*
 * Deferred block that asks the handler to subscribe, passing the configuration's data type, the
 * history parameters and its subscribe channel.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.remote.IHistoryParam
import kotlin.reflect.KClass

internal class StatusChannelEventSubscribeAction<T : Any>(
    private val handler: TargetSubscriptionHandler,
    private val configuration: SubscriptionConfiguration.RealTime,
    private val params: Array<IHistoryParam>,
    private val kClass: KClass<T>
) : () -> Unit {
    override fun invoke() {
        handler.onSubscribe(
            realTimeDataType = configuration.dataType,
            params = params,
            subscribeChannel = configuration.subscribeChannel
        )
    }
}
