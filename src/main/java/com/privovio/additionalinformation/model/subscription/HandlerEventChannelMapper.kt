/*
 * Tags each channel event with whether it passes for this configuration and channel id set. A
 * subscription event passes only if it belongs to them. An output message has its entries checked
 * against the set, using each entry's target. Any other event passes unchanged.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.ext.belongsTo
import com.privovio.additionalinformation.model.vo.ChannelEvent
import io.reactivex.functions.Function
import kotlin.Pair

/**
 * 轉換 ChannelEvent
 * 不屬於此 processor 的 event 會出不來
 */
internal class HandlerEventChannelMapper<T, R>(
    private val configuration: SubscriptionConfiguration,
    private val channelIdSet: Set<String>
): Function<ChannelEvent, Pair<Boolean, ChannelEvent>> {
    override fun apply(ce: ChannelEvent): Pair<Boolean, ChannelEvent> {
        return when (ce) {
            is ChannelEvent.Subscription -> {
                if (ce.belongsTo(configuration, channelIdSet)) {
                    true to ce
                } else {
                    false to ce
                }
            }
            is ChannelEvent.Message.Output -> {
                // Set when any entry's target is outside channelIdSet, which decides below whether
                // the message passes as is, passes trimmed, or fails.
                var shouldDrop = false
                val filterData: List<ChannelEvent.Message.Base> = ce.collection
                    .filter { messageBase ->
                        val target = configuration.targetFinder.getTarget(messageBase)
                        val isTarget = channelIdSet.contains(target)
                        if (!isTarget) {
                            shouldDrop = true
                        }
                        isTarget
                    }
                val next = when {
                    shouldDrop -> {
                        when {
                            // Example: entries targeting A and B with set {A} give true with only
                            // the A entry, while set {C} gives false with the original event.
                            filterData.isNotEmpty() -> {
                                true to ce.copy(collection = filterData)
                            }
                            else -> {
                                false to ce
                            }
                        }
                    }
                    else -> {
                        true to ce
                    }
                }
                next
            }
            else -> {
                true to ce
            }
        }
    }
}
