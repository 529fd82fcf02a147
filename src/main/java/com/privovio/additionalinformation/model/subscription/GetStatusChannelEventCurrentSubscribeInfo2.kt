/*
 * Maps a pair holding a flag and an IHistoryParam to the string the history parameter builds for
 * Api.WebSocket, as a stateless singleton.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.remote.Api
import com.privovio.additionalinformation.model.remote.IHistoryParam

internal object GetStatusChannelEventCurrentSubscribeInfo2 :
    (Pair<Boolean, IHistoryParam>) -> String {
    override fun invoke(value: Pair<Boolean, IHistoryParam>): String {
        return value.second.getParam(Api.WebSocket)
    }
}
