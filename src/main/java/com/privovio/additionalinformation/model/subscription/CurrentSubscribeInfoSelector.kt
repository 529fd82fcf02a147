/*
 * Maps a subscribe parameter pair to its WebSocket parameter string; the Boolean half of the pair
 * is ignored.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.remote.Api
import com.privovio.additionalinformation.model.remote.IHistoryParam
import kotlin.Pair

internal object CurrentSubscribeInfoSelector : (Pair<Boolean, IHistoryParam>) -> String {
    override fun invoke(pair: Pair<Boolean, IHistoryParam>): String {
        return pair.second.getParam(Api.WebSocket)
    }

}
