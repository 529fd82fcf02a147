/*
 * Passes a message pair on only when its Boolean flag is true; pairs whose flag is false are
 * dropped.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.vo.ChannelEvent
import io.reactivex.functions.Predicate

/** 在 buffer 階段間 取後端 Message */
object BufferStreamPredicate : Predicate<Pair<Boolean, ChannelEvent.Message>> {
    override fun test(it: Pair<Boolean, ChannelEvent.Message>): Boolean = it.first
}
