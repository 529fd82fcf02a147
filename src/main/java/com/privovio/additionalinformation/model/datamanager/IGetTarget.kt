/*
 * Maps a message to the series key it belongs to, as a string.
 */
package com.privovio.additionalinformation.model.datamanager

import com.privovio.additionalinformation.model.vo.ChannelEvent

/**
 * The target (the series) a message belongs to; the generated `IGetTarget_<Type>_Impl` classes
 * implement it.
 */
interface IGetTarget {
    fun getTarget(vModel: ChannelEvent.Message.Base): String
}
