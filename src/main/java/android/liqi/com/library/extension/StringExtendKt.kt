/*
 * String helpers for numbers and parsing: companion formatters that group thousands with up to two
 * decimals, variants that show "-" for zero, parsers with fallbacks, a decimal formatter for
 * nullable strings and an MD5 hex digest. Each call builds a new DecimalFormat using
 * default-locale symbols.
 */
package android.liqi.com.library.extension

import java.text.DecimalFormat

/**
 * "#,###.##" drops trailing zero decimals, e.g. 1234567.5 gives "1,234,567.5", and it rounds
 * half-even at two places.
 */
fun String.Companion.thousandFormat(value: Int): String = DecimalFormat("#,###.##").format(value)
fun String.Companion.thousandFormat(value: Double, pattern: String = "#,###.##"): String =
        DecimalFormat(pattern).format(value)

fun String.Companion.thousandFormat(value: Float): String =
        DecimalFormat("#,###.##").format(value)

fun String.Companion.thousandFormatHideZero(value: Float): String =
        if (value != 0.toFloat()) {
            DecimalFormat("#,###.##").format(value)
        } else {
            "-"
        }

fun String.Companion.thousandFormatHideZero(value: Int): String =
        if (value != 0) {
            DecimalFormat("#,###.##").format(value)
        } else {
            "-"
        }

fun String.Companion.thousandFormatHideZero(value: Double): String =
        if (value != 0.0) {
            DecimalFormat("#,###.##").format(value)
        } else {
            "-"
        }

val String.zhEmpty: String
    get() = "    "

/**
 * Only the exact text "1" or "true" counts as true; "True" or "yes" give false.
 */
fun String.toBool(): Boolean =
        this == "1" || this == "true"

fun String.toIntSafely(defaultValue: Int): Int = toIntOrNull() ?: defaultValue
fun String.toDoubleSafely(defaultValue: Double): Double = toDoubleOrNull() ?: defaultValue
fun String.toFloatSafely(defaultValue: Float): Float = toFloatOrNull() ?: defaultValue

fun String?.toDecimalFormat(pattern: String, default: String = "-"): String {
    val format = DecimalFormat(pattern)
    // Null input and text that is not a number both yield default.
    return this?.toDoubleOrNull()?.let { format.format(it) } ?: default
}

fun String?.isNotNullOrEmpty(): Boolean =
        !isNullOrEmpty()

val String.empty: String
    get() = ""

/**
 * MD5 of the UTF-8 bytes, as 32 lowercase hex digits, e.g. "abc" gives
 * "900150983cd24fb0d6963f7d28e17f72".
 */
fun String.md5(): String =
        java.security.MessageDigest.getInstance("MD5")
                .digest(toByteArray(Charsets.UTF_8))
                .joinToString("") { String.format("%02x", it) }
