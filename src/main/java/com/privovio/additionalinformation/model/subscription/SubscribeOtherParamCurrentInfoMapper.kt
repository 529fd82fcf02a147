/*
 * Produces the WebSocket request parameter string from the pair's IHistoryParam by calling
 * getParam with Api.WebSocket; the object keeps no state.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.remote.Api
import com.privovio.additionalinformation.model.remote.IHistoryParam

internal object SubscribeOtherParamCurrentInfoMapper :
    (Pair<Boolean, IHistoryParam>) -> String {
    override fun invoke(value: Pair<Boolean, IHistoryParam>): String {
        return value.second.getParam(Api.WebSocket)
    }
}
