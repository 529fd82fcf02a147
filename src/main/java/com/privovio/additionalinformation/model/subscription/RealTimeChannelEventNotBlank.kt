/*
 * Predicate that passes real-time subscription events only when their value is neither empty nor
 * only whitespace.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.vo.ChannelEvent

internal object RealTimeChannelEventNotBlank : (ChannelEvent.Subscription) -> Boolean {
    override fun invoke(p1: ChannelEvent.Subscription): Boolean {
        return p1.value.isNotBlank()
    }
}
