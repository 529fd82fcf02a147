/*
 * Passes a flag-and-message pair downstream only when its Boolean flag, the pair's first element,
 * is true.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.vo.ChannelEvent
import io.reactivex.functions.Predicate

internal object BufferStreamFilter : Predicate<Pair<Boolean, ChannelEvent.Message>> {
    override fun test(pair: Pair<Boolean, ChannelEvent.Message>): Boolean {
        return pair.first
    }
}
