/*
 * Accumulates chat messages across merges in a map sorted by message id.
 */
package com.privovio.community.model.livestream.detail.chat

import com.privovio.community.variable.livestream.ShowMessage

/**
 * The room's messages received so far, once each, in id order.
 */
class ChatManager {
    private val messages = sortedMapOf<Long, ShowMessage>()

    /** Adds [newMessages] and answers the whole list. */
    fun mergeList(newMessages: List<ShowMessage>): Result<List<ShowMessage>> = runCatching {
        synchronized(messages) {
            // A repeated id replaces the stored message, so the latest version is kept.
            newMessages.forEach { messages[it.id] = it }
            messages.values.toList()
        }
    }
}
