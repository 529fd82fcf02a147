/*
 * Maps a pair of a flag and a history parameter to the parameter's WebSocket form; the Boolean in
 * the pair is ignored.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.remote.Api
import com.privovio.additionalinformation.model.remote.IHistoryParam

internal object CurrentSubscribeWebSocketParam :
    (Pair<Boolean, IHistoryParam>) -> String {
    override fun invoke(p1: Pair<Boolean, IHistoryParam>): String {
        return p1.second.getParam(Api.WebSocket)
    }
}
