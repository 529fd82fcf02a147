// Plain stand-in for MPAndroidChart's ICandleDataSet (com.github.mikephil.charting, not served): a
// list of candles with the colours and styles they are drawn in.
package com.github.mikephil.charting.interfaces.datasets

import android.graphics.Paint
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.CandleEntry

interface ICandleDataSet {
    val entryCount: Int
    val axisDependency: YAxis.AxisDependency
    val shadowColorSameAsCandle: Boolean
    val increasingColor: Int
    val increasingPaintStyle: Paint.Style
    val decreasingColor: Int
    val decreasingPaintStyle: Paint.Style
    val neutralColor: Int
    val isDrawValuesEnabled: Boolean

    fun getEntryForIndex(index: Int): CandleEntry

    fun addEntry(entry: CandleEntry): Boolean

    /** Removes the candle at [xValue]; false if there is none. */
    fun removeEntryByXValue(xValue: Float): Boolean
}
