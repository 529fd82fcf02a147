/*
 * Maps each channel event to a pair whose Boolean says whether it should pass on. Output batches
 * can be trimmed to known targets, subscription events are checked with belongsTo, and all other
 * events pass unchanged.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.ext.belongsTo
import com.privovio.additionalinformation.model.vo.ChannelEvent
import io.reactivex.functions.Function

internal class HandlerEventMapper(
    private val configuration: SubscriptionConfiguration.RealTime,
    private val distinctTargets: List<String>,
    private val subscribeValueSet: Set<String>
) : Function<ChannelEvent, Pair<Boolean, ChannelEvent>> {
    override fun apply(
        it: ChannelEvent
    ): Pair<Boolean, ChannelEvent> {
        return if (it is ChannelEvent.Message.Output) {
            // Becomes true when any message's target is absent from distinctTargets. Example with
            // distinctTargets [A, B]: targets A and C give true plus a copy holding only A.
            // Targets C alone give false. Targets A and B leave the flag false, so the original
            // event passes as true.
            var isThereMatchedTarget = false
            val list = it.collection.filter { message ->
                val target = configuration.targetFinder.getTarget(message)
                distinctTargets.contains(target).also { isContains ->
                    if (isContains.not()) {
                        isThereMatchedTarget = true
                    }
                }
            }
            when {
                isThereMatchedTarget -> if (list.isNotEmpty()) {
                    true to it.copy(
                        collection = list
                    )
                } else {
                    false to it
                }
                else -> true to it
            }
        } else if (it is ChannelEvent.Subscription) {
            // The check uses subscribeValueSet as well as the configuration, so subscription
            // events for values not held here are marked false.
            val isBelong = it.belongsTo(configuration, subscribeValueSet)
            if (isBelong) {
                true to it
            } else {
                false to it
            }
        } else {
            true to it
        }
    }
}
