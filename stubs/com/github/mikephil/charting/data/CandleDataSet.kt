// Plain stand-in for MPAndroidChart's CandleDataSet (com.github.mikephil.charting, not served): it
// keeps its candles, its label and the colours and styles it is set to.
package com.github.mikephil.charting.data

import android.graphics.Color
import android.graphics.Paint
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet

class CandleDataSet(entries: List<CandleEntry>, val label: String) : ICandleDataSet {
    private val entries = entries.toMutableList()

    override var axisDependency = YAxis.AxisDependency.LEFT
    /** The high-low line is drawn only in the candle's own colour, when this is set. */
    override var shadowColorSameAsCandle = false
    override var increasingColor = Color.GRAY
    override var increasingPaintStyle = Paint.Style.STROKE
    override var decreasingColor = Color.GRAY
    override var decreasingPaintStyle = Paint.Style.FILL
    override var neutralColor = Color.GRAY
    override var isDrawValuesEnabled = true
        private set

    override val entryCount get() = entries.size

    override fun getEntryForIndex(index: Int) = entries[index]

    override fun addEntry(entry: CandleEntry) = entries.add(entry)

    override fun removeEntryByXValue(xValue: Float): Boolean {
        // Only a candle at exactly xValue is removed, whereas MPAndroidChart's DataSet removes the
        // entry closest to xValue.
        val index = entries.indexOfFirst { it.x == xValue }
        if (index < 0) return false
        entries.removeAt(index)
        return true
    }

    fun setDrawValues(enabled: Boolean) {
        isDrawValuesEnabled = enabled
    }
}
