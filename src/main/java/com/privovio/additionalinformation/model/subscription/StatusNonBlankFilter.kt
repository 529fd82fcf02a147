/*
 * Private predicate that keeps subscription events whose value has a non-whitespace character.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.vo.ChannelEvent

private val StatusNonBlankFilter: (ChannelEvent.Subscription) -> Boolean = { it.value.isNotBlank() }
