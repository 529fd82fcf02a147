/*
 * Field annotation holding one string; BINARY retention keeps it in class files but hides it from
 * runtime reflection.
 */
package com.privovio.additionalinformation

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.BINARY)
annotation class DataType(val value: String)
