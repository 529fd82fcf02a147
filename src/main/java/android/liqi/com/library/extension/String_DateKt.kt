/*
 * Parses a string with a SimpleDateFormat pattern in the default locale, returning null instead of
 * throwing when either the pattern or the text is invalid.
 */
package android.liqi.com.library.extension

import android.annotation.SuppressLint
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@SuppressLint("SimpleDateFormat")
fun String.toDate(format: String): Date? = try {
    SimpleDateFormat(format, Locale.getDefault()).parse(this)
} catch (e: Exception) {
    null
}
