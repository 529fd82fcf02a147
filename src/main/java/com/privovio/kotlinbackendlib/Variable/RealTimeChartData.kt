/*
 * Holds one real-time chart point with prices and volume, plus a Calendar view of its time and a
 * field copy through clone.
 */
package com.privovio.kotlinbackendlib.Variable

import com.google.gson.annotations.SerializedName

import java.util.Calendar

class RealTimeChartData : Cloneable {
    @SerializedName("HighestPrice")
    var highestPrice: Double = 0.toDouble()

    /**
     * Read from the JSON key "Volumn" as spelled there.
     */
    @SerializedName("Volumn")
    var volume: Long = 0

    @SerializedName("Time")
    var time: Long = 0

    @SerializedName("AveragePrice")
    var averagePrice: Double = 0.toDouble()

    @SerializedName("ClosePrice")
    var closePrice: Double = 0.toDouble()

    @SerializedName("OpenPrice")
    var openPrice: Double = 0.toDouble()

    @SerializedName("LowestPrice")
    var lowestPrice: Double = 0.toDouble()

    /**
     * Has no SerializedName, so Gson handles it under the key "init"; starts false.
     */
    var init = false

    /**
     * Builds a new Calendar in the default time zone on each read; time counts seconds, so 60
     * becomes 60000 ms. Having no backing field, it is never serialized.
     */
    val timeCalendar: Calendar
        get() {
            val calendar = Calendar.getInstance()
            calendar.setTimeInMillis(time * 1000)
            return calendar
        }

    public override fun clone(): RealTimeChartData {
        return super.clone() as RealTimeChartData
    }
}
