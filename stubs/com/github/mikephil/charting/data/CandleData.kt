// Plain stand-in for MPAndroidChart's CandleData (com.github.mikephil.charting, not served): the
// data sets of a candle chart and the x and y ranges their candles span.
package com.github.mikephil.charting.data

import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet

class CandleData(vararg dataSets: ICandleDataSet) {
    val dataSets: List<ICandleDataSet> = dataSets.toList()

    var xMin = 0f
        private set
    var xMax = 0f
        private set
    var yMin = 0f
        private set
    var yMax = 0f
        private set

    init {
        notifyDataChanged()
    }

    /**
     * An index out of range throws here, whereas MPAndroidChart's ChartData gives null.
     */
    fun getDataSetByIndex(index: Int): ICandleDataSet = dataSets[index]

    /** Works out the ranges again after candles were added or removed (all 0 without candles). */
    fun notifyDataChanged() {
        val entries = dataSets.flatMap { set -> (0 until set.entryCount).map { set.getEntryForIndex(it) } }
        xMin = entries.minOfOrNull { it.x } ?: 0f
        xMax = entries.maxOfOrNull { it.x } ?: 0f
        yMin = entries.minOfOrNull { it.low } ?: 0f
        yMax = entries.maxOfOrNull { it.high } ?: 0f
    }
}
