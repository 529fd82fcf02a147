/*
 * Starts history loading when a subscriber attaches to a history flow. It logs the subscription,
 * makes sure the data manager for the type exists, and defers fetching the params' history until
 * the data flow has subscribers.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.remote.IHistoryParam
import io.reactivex.functions.Consumer
import kotlin.reflect.KClass
import org.reactivestreams.Subscription

internal class HistoryChannelEventSubscribeConsumer
    (
    private val handler: HistoryCacheHandler,
    private val configuration: SubscriptionConfiguration.Additional.History,
    private val kClass: KClass<*>,
    private val params: Array<IHistoryParam>
) : Consumer<Subscription> {
    // On subscribe, the data manager must exist before any history is fetched, and the fetch waits
    // until the data flow has subscribers to receive the results.
    override fun accept(it: Subscription) {
        handler.logOnSubscribe(configuration.dataType)
        handler.checkOrCreateDataManager(kClass, configuration)
        handler.doAfterDataFlowHasSubscribers {
            // Every param of the subscription is passed in one call, with the same kClass and
            // configuration that were used to create the manager.
            handler.checkOrFetchHistory(
                kClass,
                configuration,
                params
            )
        }
    }
}
