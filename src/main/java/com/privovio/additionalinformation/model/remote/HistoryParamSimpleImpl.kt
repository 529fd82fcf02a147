/*
 * Answers every call, and its target, with the same channel id, so all requests share one value.
 */
package com.privovio.additionalinformation.model.remote

/**
 * A parameter that is its channel id in every call.
 */
data class HistoryParamSimpleImpl(val channelId: String) : IHistoryParam {
    override val target: String
        get() = channelId

    override fun getParam(apiEnum: Api): String = channelId
}
