/*
 * Draws a single candlestick bar on a CandleStickChart from a symbol's open, high, low and current
 * price. setSingleKBar parses the four values and, only if all parse, hands them to
 * firstSetSingleKBar. That method clears the chart and builds a one-entry data set at x = 0,
 * styles it, hides the axes, legend and description, turns off zooming and highlighting, tags the
 * chart and shows it. updateSingleKBar swaps the bar in place when the chart already holds a data
 * set with at most one entry, and rebuilds it otherwise.
 */
package cmoney.com.boringchan.utility

import android.graphics.Color
import android.graphics.Paint
import android.view.View

import cmoney.com.boringchan.model.BoringChanSymbol

import com.github.mikephil.charting.charts.CandleStickChart
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.CandleData
import com.github.mikephil.charting.data.CandleDataSet
import com.github.mikephil.charting.data.CandleEntry

object SingleKHelper {

    /**
     * Label for the single data set; the legend that would show it is turned off below.
     */
    private const val singleKLabel = "singleKLabel"
    /**
     * Stored as the chart's tag once setup is complete.
     */
    private const val hasInitTag = "hasInitTag"

    /**
     * Each price goes through get4DigitOrHyphen and then toFloatOrNull, and the first one that
     * does not parse as a Float returns early, leaving the chart as it was; close comes from
     * price.
     */
    fun setSingleKBar(candleStickChart: CandleStickChart, boringChanSymbol: BoringChanSymbol) {
        val open =
            MathUtils.get4DigitOrHyphen(boringChanSymbol.open).toFloatOrNull()
                ?: return
        val high =
            MathUtils.get4DigitOrHyphen(boringChanSymbol.high).toFloatOrNull()
                ?: return
        val low =
            MathUtils.get4DigitOrHyphen(boringChanSymbol.low).toFloatOrNull()
                ?: return
        val close =
            MathUtils.get4DigitOrHyphen(boringChanSymbol.price).toFloatOrNull()
                ?: return

        // Every successful call does a full rebuild, not an in-place update.
        firstSetSingleKBar(
            candleStickChart = candleStickChart,
            high = high,
            low = low,
            open = open,
            close = close
        )
    }

    /**
     * Requires chart.data to already be a CandleData with a data set at index 0, or the cast or
     * index lookup fails.
     */
    private fun updateSingleKBar(candleStickChart: CandleStickChart, high: Float, low: Float, open: Float, close: Float) {
        val dataSetCount = ((candleStickChart.data as CandleData).getDataSetByIndex(0)).entryCount
        // With more than one entry, the chart is rebuilt so that it goes back to a single bar.
        if (dataSetCount > 1) {
            firstSetSingleKBar(candleStickChart, high, low, open, close)
        } else {
            val candleData = candleStickChart.data as CandleData
            // Removes the old bar at x = 0 and refreshes the data bounds before the new entry is
            // added at the same x.
            candleData.getDataSetByIndex(0).removeEntryByXValue(0f)
            candleData.notifyDataChanged()
            val barData =
                (candleStickChart.data as CandleData).getDataSetByIndex(0)
            val candleEntry = CandleEntry(0f, high, low, open, close)
            barData.addEntry(candleEntry)
            // The chart-level notify recomputes the axis ranges from the new entry, and invalidate
            // redraws it.
            candleStickChart.notifyDataSetChanged()
            candleStickChart.invalidate()
        }
    }

    private fun firstSetSingleKBar(candleStickChart: CandleStickChart, high: Float, low: Float, open: Float, close: Float) {
        // Clearing first keeps entries from an earlier call from mixing with the new bar.
        candleStickChart.clear()

        // CandleEntry takes x, high, low, open, close. With open 10 and close 12 the bar is
        // increasing (red, filled); with open 12 and close 10 it is decreasing (green, filled);
        // equal values use the neutral white.
        val candleEntry = listOf(CandleEntry(0f, high, low, open, close))
        val candleDataSet = CandleDataSet(candleEntry, singleKLabel).apply {
            axisDependency = YAxis.AxisDependency.RIGHT

            shadowColorSameAsCandle = true

            shadowColorSameAsCandle = true

            // 设置升序蜡烛图的颜色（收盘价大于开盘价）
            increasingColor = ColorCollection.SINGLE_K_RED
            increasingPaintStyle = Paint.Style.FILL
            // 设置中立蜡烛图的颜色（收盘价等于开盘价）
            neutralColor = Color.WHITE

            // 设置降序蜡烛图的颜色（收盘价小于开盘价）
            decreasingColor = ColorCollection.SINGLE_K_GREEN
            decreasingPaintStyle = Paint.Style.FILL

            // 不要显示数据值
            setDrawValues(false)
        }

        val candleData = CandleData(candleDataSet)
        candleStickChart.data = candleData
        // Extra padding of 0 left, 1 top, 2 right and 1 bottom, with no minimum offset, so the bar
        // nearly fills the view.
        candleStickChart.setExtraOffsets(0f, 1f, 2f, 1f)
        candleStickChart.minOffset = 0f

        candleStickChart.description.isEnabled = false
        candleStickChart.legend.isEnabled = false

        // Scaling, highlight on drag or tap, and double-tap zoom are all off, so the bar stays
        // static.
        candleStickChart.isScaleYEnabled = false
        candleStickChart.isScaleXEnabled = false

        candleStickChart.setHighlightPerDragEnabled(false)
        candleStickChart.setHighlightPerTapEnabled(false)
        candleStickChart.isDoubleTapToZoomEnabled = false

        candleStickChart.let { view ->
            // remove y labels
            view.axisRight.run {
                setDrawLabels(false)
                setDrawGridLines(false)
                textSize = 11f
                // Zero width and a transparent text color keep the right axis from taking up room
                // even though the data set depends on it.
                maxWidth = 0f
                minWidth = 0f
                textColor = Color.TRANSPARENT
                setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)
                setDrawAxisLine(false)
            }
            view.axisLeft.run {
                setDrawLabels(false)
                setDrawGridLines(false)
                setDrawAxisLine(false)
            }
            view.xAxis.run {
                setDrawAxisLine(false)
                setDrawLabels(false)
                setDrawGridLines(false)
            }
        }
        candleStickChart.apply {
            // Keeps at least one x unit visible and applies zoom factors of 1, so the scale stays
            // as set.
            setVisibleXRangeMinimum(1f)
            zoom(1F, 1F, 1F, 1F)
        }

        candleStickChart.tag = hasInitTag
        candleStickChart.notifyDataSetChanged()
        candleStickChart.invalidate()
        // The view is shown only after the data and styling are in place.
        candleStickChart.visibility = View.VISIBLE
    }
}
