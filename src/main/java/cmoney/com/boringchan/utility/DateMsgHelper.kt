/*
 * Turns a past timestamp into a short relative label. It takes the gap to the current time in
 * whole minutes and picks a string resource by range. Gaps of two days or more fall back to a
 * month-day date, and a null date gives "-".
 */
package cmoney.com.boringchan.utility

import android.content.Context

import cmoney.com.boringchan.R

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

object DateMsgHelper {

    /**
     * Thresholds are in minutes: just is 5, an hour is 60 and a day is 1440.
     */
    private const val just = 5
    private const val hourMinutes = 1 * 60
    private const val dayMinutes = hourMinutes * 24

    /**
     * 取得當下時間
     */
    private fun getCurrentTime(): Date {
        val calendar: Calendar = Calendar.getInstance()
        return calendar.getTime()
    }

    /**
     * 回傳字串
     * 如果是5分鐘以內，則顯示 "剛剛"
     * 如果是5分鐘～ 60分鐘，則顯示 "xx分鐘前"
     * 如果是60分鐘～ 24小時，則顯示 "xx小時前"
     * 如果是24小時～ 48小時，則顯示 "昨天"
     * 如果是48小時以上，則顯示 xx-xx
     * 如果沒有時間，則顯示 "-"
     **/
    fun convertByMinuteIntervalMethod(context: Context, value: Date?): String {
        value?.let {
            val diff = getCurrentTime().time - value.time
            // The conversion truncates, so 119 seconds counts as 1 minute; a future date gives a
            // negative count, which lands in the first branch.
            val minute: Long = TimeUnit.MINUTES.convert(diff, TimeUnit.MILLISECONDS)

            when {
                //五分鐘以內 剛剛
                minute <= just -> {
                    return context.getString(R.string.just)
                }
                //一小時以內 x分鐘前
                minute <= hourMinutes -> {
                    // Reached for 6 to 60 minutes, so exactly 60 minutes still shows as 60 minutes
                    // ago.
                    return String.format(context.getString(R.string.n_minutes_ago), minute)
                }
                //小於一天 x小時前
                minute in (hourMinutes until dayMinutes) -> {
                    return String.format(
                        context.getString(R.string.n_hours_ago),
                        minute / hourMinutes
                    )
                }
                //一天到兩天之間顯示昨天
                minute in (dayMinutes until dayMinutes * 2) -> {
                    // Used for 1440 to 2879 minutes, i.e. at least one full day but less than two.
                    return context.getString(R.string.yesterday_2)
                }
                //以後的天數顯示日期 (minute >= dayMinutes * 2)
                else -> {
                    // Only month and day are printed, so dates from an earlier year show no year.
                    val simpleDateFormat = SimpleDateFormat("MM-dd", Locale.TAIWAN)
                    return simpleDateFormat.format(value.time)
                }
            }
        }

        // Reached only when value is null.
        return "-"
    }
}
