/*
 * Filters channel events for one real-time subscription and tags each with whether it should pass.
 * Output messages are kept only when their target, found by the configuration's targetFinder, is
 * in distinctTargets. Subscription events must belong to the configuration and the subscribed
 * values. Any other event passes unchanged with true.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.ext.belongsTo
import com.privovio.additionalinformation.model.vo.ChannelEvent
import io.reactivex.functions.Function

//事件過濾 確保拿到的targets一致、訂閱舊的targets、只有當前的targets才屬於這次操作需要的event
internal class GetHandlerEventMapper<T : Any, R>(
    private val configuration: SubscriptionConfiguration.RealTime,
    private val distinctTargets: Set<String>,
    private val subscribeValueSet: Set<String>,
) : Function<ChannelEvent, Pair<Boolean, ChannelEvent>> {
    override fun apply(t: ChannelEvent): Pair<Boolean, ChannelEvent> {
        return when (t) {
            //RealTime
            is ChannelEvent.Message.Output -> {
                // Set when any message in the batch targets something outside distinctTargets.
                var isExistFakeMessage = false
                //process inner list
                val trueMessages = t.collection.mapNotNull { message ->
                    val target = configuration.targetFinder.getTarget(message)
                    if (target in distinctTargets) {
                        message
                    } else {
                        isExistFakeMessage = true
                        null
                    }
                }
                val copy = t.copy(collection = trueMessages)
                // Example: with targets A, B, C and distinctTargets {A, B}, the result is true
                // with a copy holding only A and B; if none match, it is false with the original
                // event.
                if (isExistFakeMessage) {
                    if (trueMessages.isNotEmpty()) {
                        true to copy
                    } else {
                        false to t
                    }
                } else {
                    // No foreign targets were found, so the original event is passed on and the
                    // copy is not used.
                    true to t
                }
            }
            is ChannelEvent.Subscription -> {
                if (t.belongsTo(
                        configuration = configuration, valueSet = subscribeValueSet
                    )
                ) {
                    true to t
                } else {
                    false to t
                }
            }
            else -> true to t
        }
    }
}
