/*
 * Gson fills these fields by their serialized names, and clone gives a copy whose chart points are
 * separate objects.
 */
package com.privovio.kotlinbackendlib.Variable

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * One index's ticks from the long polling: its status code for the next request, its reference
 * price and its minute chart.
 */
class TickInfoSet : Cloneable {
    @SerializedName("Commkey")
    var commKey: String? = null

    @SerializedName("StatusCode")
    var statusCode: Int = 0

    @SerializedName("RefPr")
    var refPr: Double? = null

    @SerializedName("ChartData")
    var chartData: ArrayList<RealTimeChartData>? = null

    /**
     * The chart list and its points are copied, so later polls that change this set leave the
     * clone as it was.
     */
    public override fun clone(): TickInfoSet {
        // super.clone copies every field as it stands, so commKey, statusCode and refPr need
        // nothing more.
        val copy = super.clone() as TickInfoSet
        // Without this line the copy would share the original's list; a null chart stays null.
        copy.chartData = chartData?.mapTo(ArrayList()) { it.clone() }
        return copy
    }
}
