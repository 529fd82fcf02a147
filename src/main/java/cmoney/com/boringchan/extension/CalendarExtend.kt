/*
 * Formats epoch seconds (times 1000 for Date) as HH:mm:ss in the default time zone, returning the
 * literal text "null" for null.
 */
package cmoney.com.boringchan.extension

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun Long?.toTimeOfDay(): String {
    this?.let {
        val date = Date(this * 1000)
        val sdf = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        return sdf.format(date)
    } ?: return "null"
}
