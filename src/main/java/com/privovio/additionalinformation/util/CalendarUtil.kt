/*
 * Hands out the current time as a Calendar fixed to the Asia/Taipei zone, a new instance on each
 * call.
 */
package com.privovio.additionalinformation.util

import java.util.Calendar
import java.util.TimeZone

object CalendarUtil {

    private val TAIWAN_TIME_ZONE: TimeZone = TimeZone.getTimeZone("Asia/Taipei")

    /**
     * Now, in the market's time zone.
     */
    fun getTaiwanTime(): Calendar = Calendar.getInstance(TAIWAN_TIME_ZONE)
}
