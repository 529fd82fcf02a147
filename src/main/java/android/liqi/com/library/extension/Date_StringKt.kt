/*
 * Formats a Date with a SimpleDateFormat pattern, building a new formatter on each call and using
 * the default locale unless one is given.
 */
package android.liqi.com.library.extension

import android.annotation.SuppressLint
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@SuppressLint("SimpleDateFormat")
fun Date.formatString(format: String, locale: Locale = Locale.getDefault()): String =
        SimpleDateFormat(format, locale).format(this)
