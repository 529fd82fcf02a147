/*
 * Names the calls a Param can be asked a value for; getValue hands the call back to the param, so
 * the param decides each string.
 */
package com.privovio.additionalinformation.model.remote

import com.privovio.additionalinformation.model.vo.ChannelEvent

/**
 * The call a parameter is asked for, see [Param.getParam].
 */
sealed class Api {

    /**
     * The value of the call, as [param] gives it.
     */
    fun getValue(param: Param): String = param.getParam(this)

    /**
     * Each object only selects which form Param.getParam returns.
     */
    object WebSocket : Api()
    object Multiple : Api()
    object Target : Api()

    sealed class OtherQuery : Api() {
        object Normal : OtherQuery()

        /**
         * [count] rows of history before [base] (from the newest row when there is none).
         */
        data class History(val base: ChannelEvent.Message.Base?, val count: Int) : OtherQuery()
    }
}
