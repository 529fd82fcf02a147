/*
 * Turns a Unix timestamp in seconds into a label for how long ago it was. It takes the elapsed
 * seconds since now and picks the first bucket that fits: seconds, minutes or hours from string
 * resources, then a weekday name under a week, then a year/month/day date. The constants are unit
 * lengths in seconds, except SECOND_IN_MILLIS, which converts seconds to milliseconds.
 */
package android.liqi.com.library.extension

import android.annotation.SuppressLint
import android.content.Context
import android.liqi.com.library.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

const val SECOND_IN_MILLIS: Int = 1000
const val MINUTE_IN_SECONDS: Int = 60
const val HOUR_IN_SECONDS: Int = 60 * MINUTE_IN_SECONDS
const val DAY_IN_SECONDS: Int = 24 * HOUR_IN_SECONDS
const val WEEK_IN_SECONDS: Int = 7 * DAY_IN_SECONDS

@SuppressLint("SimpleDateFormat")
fun Long.dateSecondsToTimeOffsetString(context: Context): String {
    var offsetString = ""
    val now = System.currentTimeMillis()
    // Whole seconds elapsed, e.g. a time 150 s ago gives 150, shown as 2 minutes by integer
    // division; a future timestamp gives a negative value and lands in the seconds branch.
    val final = (now - (this * SECOND_IN_MILLIS)) / SECOND_IN_MILLIS
    when {
        final < MINUTE_IN_SECONDS -> {
            val f = context.getString(R.string.format_second, final.toString())
            offsetString = String.format(f)
        }
        final < HOUR_IN_SECONDS -> {
            val f = context.getString(R.string.format_before_minute)
            offsetString = String.format(f, (final / MINUTE_IN_SECONDS).toString())
        }
        final < DAY_IN_SECONDS -> {
            val f = context.getString(R.string.format_before_hour)
            offsetString = String.format(f, (final / HOUR_IN_SECONDS).toString())
        }
        final < WEEK_IN_SECONDS -> {
            // Between one and seven days old, pattern "E" shows only the short weekday name in the
            // default locale.
            val sdf = SimpleDateFormat("E", Locale.getDefault())
            val date = Date(this * SECOND_IN_MILLIS)
            val currentTime = sdf.format(date)
            offsetString = currentTime
        }
        else -> {
            val sdf = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
            val date = Date(this * SECOND_IN_MILLIS)
            val currentTime = sdf.format(date)
            offsetString = currentTime
        }
    }
    return offsetString
}
