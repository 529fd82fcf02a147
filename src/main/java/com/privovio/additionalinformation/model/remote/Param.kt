/*
 * Declares what callers pass per data type: a target and a string for each Api call, with the
 * history and update forms marking which manager call takes them.
 */
package com.privovio.additionalinformation.model.remote

import com.privovio.additionalinformation.model.vo.ChannelEvent

/**
 * What a caller asks of a data type: the [target] (e.g. a channel or a stock) and the value of
 * each call for it.
 */
interface Param {
    val target: String

    fun getParam(apiEnum: Api): String
}

/**
 * A parameter of [com.privovio.additionalinformation.AdditionalInformationManager.getChannelEvent].
 */
interface IHistoryParam : Param

/**
 * A parameter of [com.privovio.additionalinformation.AdditionalInformationManager.updateChannelEvent]:
 * the history is wanted from [lastBase] back.
 */
interface UpdateParam : Param {
    val lastBase: ChannelEvent.Message.Base
}
