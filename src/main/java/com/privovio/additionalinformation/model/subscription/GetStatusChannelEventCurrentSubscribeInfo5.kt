/*
 * Turns a pair of a flag and an IHistoryParam into that parameter's Api.WebSocket string, using
 * one shared stateless function object.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.remote.Api
import com.privovio.additionalinformation.model.remote.IHistoryParam

internal object GetStatusChannelEventCurrentSubscribeInfo5 : (Pair<Boolean, IHistoryParam>) -> String {
    override fun invoke(value: Pair<Boolean, IHistoryParam>): String {
        return value.second.getParam(Api.WebSocket)
    }
}
