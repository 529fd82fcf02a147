package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.vo.ChannelEvent
import io.reactivex.functions.Function

/** 在 buffer 階段間 取後端 Message */
object BufferStreamMapper :
    Function<Pair<Boolean, ChannelEvent.Message>, ChannelEvent.Message> {
    /**
     * Drops the flag and keeps the message, so it belongs after the flag has been checked
     * (typically after BufferStreamFilter has kept only flagged pairs).
     */
    override fun apply(t: Pair<Boolean, ChannelEvent.Message>): ChannelEvent.Message = t.second
}
