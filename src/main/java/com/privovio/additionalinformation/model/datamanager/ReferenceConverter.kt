/*
 * Declares the converter contract and a pass-through default whose Support pair is Any to Any.
 */
package com.privovio.additionalinformation.model.datamanager

import com.privovio.additionalinformation.model.vo.ChannelEvent
import kotlin.reflect.KClass

/**
 * Turns a message of a reference type into one of the type that refers to it, so that it can be
 * saved to that type's cache.
 */
interface ReferenceConverter {

    /**
     * The pair of types it converts.
     */
    val support: Support

    /**
     * Takes a message of the from type and returns one of the to type.
     */
    fun convert(data: ChannelEvent.Message.Base): ChannelEvent.Message.Base

    data class Support(val from: KClass<*>, val to: KClass<*>)
}

/**
 * Hands the message on as it is; the reference type's own parser then reads it.
 */
class DoNothingReferenceConverter(
    override val support: ReferenceConverter.Support = ReferenceConverter.Support(Any::class, Any::class)
) : ReferenceConverter {
    /**
     * Returns the same instance, so no copy is made.
     */
    override fun convert(data: ChannelEvent.Message.Base): ChannelEvent.Message.Base = data
}
