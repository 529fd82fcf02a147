/*
 * Bundles a subscribe channel with parameters that are each paired with a Boolean flag; the
 * secondary constructors build that list from one flag or from a parameter array.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.remote.HistoryParamSimpleImpl
import com.privovio.additionalinformation.model.remote.IHistoryParam
import com.privovio.additionalinformation.model.remote.ISubscribeChannel

data class SubscribeChannel(
    val base: ISubscribeChannel,
    val subscribeParamWithResult: List<Pair<Boolean, IHistoryParam>>
) {
    companion object {
        private const val EMPTY_STRING = ""
    }

    constructor(base: ISubscribeChannel, hasSend: Boolean) : this(
        base = base,
        subscribeParamWithResult = listOf(hasSend to HistoryParamSimpleImpl(EMPTY_STRING))
    )

    constructor(base: ISubscribeChannel, params: Array<IHistoryParam>) : this(
        base = base,
        subscribeParamWithResult = params.map { false to it }
    )
}
