package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.vo.ChannelEvent
import io.reactivex.functions.Function

/**
 * Drops the Boolean flag and passes the message on, typically after BufferStreamFilter has kept
 * only flagged pairs.
 */
internal object BufferStreamMapper : Function<Pair<Boolean, ChannelEvent.Message>, ChannelEvent.Message> {
    override fun apply(pair: Pair<Boolean, ChannelEvent.Message>): ChannelEvent.Message {
        return pair.second
    }
}
