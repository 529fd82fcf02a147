package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.remote.Api
import com.privovio.additionalinformation.model.remote.IHistoryParam
import kotlin.Pair

/**
 * Ignores the Boolean and returns the websocket form of the param.
 */
private val NewSendResultWebSocketParam: Pair<Boolean, IHistoryParam>.() -> String = {
    second.getParam(Api.WebSocket)
}
