/*
 * Supplies the sort key of a message, which is stored as a cache row's comparison.
 */
package com.privovio.additionalinformation.model.datamanager

import com.privovio.additionalinformation.model.vo.ChannelEvent

/**
 * The value that orders the messages of a history (e.g. their time); the cache sorts by it.
 */
interface ComparisonProvider {
    fun get(base: ChannelEvent.Message.Base): Long
}
