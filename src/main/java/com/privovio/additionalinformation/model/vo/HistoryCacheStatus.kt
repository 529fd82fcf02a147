package com.privovio.additionalinformation.model.vo

/**
 * How far back the local cache of a history reaches.
 *
 * @property base the oldest message the cache holds without a gap
 * @property hasEnough nothing older is to be fetched
 */
data class HistoryCacheStatus(
    val base: ChannelEvent.Message.Base?,
    val hasEnough: Boolean
)
