/*
 * Same body as CurrentSubscribeInfoPairParam: ignores the pair's Boolean and returns the
 * IHistoryParam's WebSocket parameter.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.remote.Api
import com.privovio.additionalinformation.model.remote.IHistoryParam
import kotlin.Pair

internal val CurrentSubscribeInfoWebSocketParam: Pair<Boolean, IHistoryParam>.() -> String = {
    second.getParam(Api.WebSocket)
}
