/*
 * Checks a pair of messages in the given order; swapping the two may give a different answer.
 */
package com.privovio.additionalinformation.model.datamanager

import com.privovio.additionalinformation.model.vo.ChannelEvent

/**
 * Whether two neighbouring messages of a history follow each other with nothing missing between.
 */
interface ContinuityDefinition {
    fun define(first: ChannelEvent.Message.Base, second: ChannelEvent.Message.Base): Boolean
}
