/*
 * Gives the WebSocket parameter string of the IHistoryParam in the pair's second slot; the
 * singleton holds no state between calls.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.remote.Api
import com.privovio.additionalinformation.model.remote.IHistoryParam

internal object NewParamWithResultMapper :
    (Pair<Boolean, IHistoryParam>) -> String {

    override fun invoke(value: Pair<Boolean, IHistoryParam>): String {
        return value.second.getParam(Api.WebSocket)
    }
}
