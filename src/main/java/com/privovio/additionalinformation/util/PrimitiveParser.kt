package com.privovio.additionalinformation.util

/**
 * Reads the primitive columns of a raw row; the generated parsers call it.
 */
object PrimitiveParser {

    /**
     * Null, blank or non-numeric text gives null, and " 42 " gives 42.
     */
    fun parseLongOrNull(value: String?): Long? = value?.trim()?.toLongOrNull()
}
