/*
 * Converts a flag and IHistoryParam pair into the string returned by getParam(Api.WebSocket) on
 * the pair's second element, keeping no state.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.remote.Api
import com.privovio.additionalinformation.model.remote.IHistoryParam

internal object OnSubscribeParamMapper :
    (Pair<Boolean, IHistoryParam>) -> String {
    override fun invoke(value: Pair<Boolean, IHistoryParam>): String {
        return value.second.getParam(Api.WebSocket)
    }
}
