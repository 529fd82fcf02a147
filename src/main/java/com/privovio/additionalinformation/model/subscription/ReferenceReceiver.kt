/*
 * Lets a handler receive, as one batch, the parsed rows of other data types it depends on.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.vo.ChannelEvent

/**
 * A handler that takes the output data of the types it refers to (e.g. liquidation signals).
 */
interface ReferenceReceiver {
    fun onReceiveData(data: List<ChannelEvent.Message.Base>)
}
