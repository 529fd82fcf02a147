/*
 * A Consumer called with the Subscription that logs the subscribe and makes sure a data manager
 * exists for the type and configuration. It then defers checking or fetching history until the
 * data flow has subscribers.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.remote.IHistoryParam
import io.reactivex.functions.Consumer
import kotlin.reflect.KClass
import org.reactivestreams.Subscription

private class HistoryChannelEventSubscriber<T : Any>(
    private val handler: MultipleCacheHandler,
    private val configuration: SubscriptionConfiguration,
    private val kClass: KClass<out List<T>>,
    private val params: Array<IHistoryParam>
) : Consumer<Subscription> {
    override fun accept(t: Subscription) {
        with(handler) {
            logOnSubscribe(configuration.dataType)
            // This comes before the deferred step, so the manager exists when that step runs.
            checkOrCreateDataManager(kClass, configuration)
            // 執行所有dataFlow.subscription之後要做的事情
            doAfterDataFlowHasSubscribers {
                checkOrFetchHistory(
                    kClass = kClass,
                    configuration = configuration,
                    params = params
                )
            }
        }
    }
}
