// Plain stand-in for MPAndroidChart's CandleStickChart (com.github.mikephil.charting, not served): a
// View that keeps its data, axes and settings and draws the candles as plain lines and rects (no
// labels, legend, description or touch handling).
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.CandleData
import kotlin.math.max
import kotlin.math.min

class CandleStickChart @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    var data: CandleData? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    val description = Description()
    val legend = Legend()
    val xAxis = XAxis()
    val axisLeft = YAxis(YAxis.AxisDependency.LEFT)
    val axisRight = YAxis(YAxis.AxisDependency.RIGHT)

    /** The least space, in dp, around the candles on each side. */
    var minOffset = 10f
    /** Space in dp added to [minOffset] on the left, top, right and bottom. */
    val extraOffsets = floatArrayOf(0f, 0f, 0f, 0f)

    var isScaleXEnabled = true
    var isScaleYEnabled = true
    var isDoubleTapToZoomEnabled = true
    var isHighlightPerDragEnabled = true
        private set
    var isHighlightPerTapEnabled = true
        private set

    /** The x range the chart shows at least, however few candles it has. */
    var visibleXRangeMinimum = 0f
        private set

    /** The zoom applied over the candles, built up by [zoom]. */
    val viewMatrix = Matrix()

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setHighlightPerDragEnabled(enabled: Boolean) {
        isHighlightPerDragEnabled = enabled
    }

    fun setHighlightPerTapEnabled(enabled: Boolean) {
        isHighlightPerTapEnabled = enabled
    }

    fun setExtraOffsets(left: Float, top: Float, right: Float, bottom: Float) {
        extraOffsets[0] = left
        extraOffsets[1] = top
        extraOffsets[2] = right
        extraOffsets[3] = bottom
    }

    fun setVisibleXRangeMinimum(minXRange: Float) {
        visibleXRangeMinimum = minXRange
    }

    /** Scales the view by [scaleX] and [scaleY] about the point ([x], [y]) in pixels. */
    fun zoom(scaleX: Float, scaleY: Float, x: Float, y: Float) {
        // No zoom limits apply, and the axis lines stay unzoomed because they are drawn before the
        // matrix is applied; MPAndroidChart bounds the zoom and zooms the axes with the data.
        viewMatrix.postScale(scaleX, scaleY, x, y)
        invalidate()
    }

    /** Drops the data and the zoom. */
    fun clear() {
        data = null
        viewMatrix.reset()
        invalidate()
    }

    fun notifyDataSetChanged() {
        data?.notifyDataChanged()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val density = resources.displayMetrics.density
        val left = (minOffset + extraOffsets[0]) * density
        val top = (minOffset + extraOffsets[1]) * density
        val right = width - (minOffset + extraOffsets[2]) * density
        val bottom = height - (minOffset + extraOffsets[3]) * density
        if (right <= left || bottom <= top) return

        paint.color = Color.GRAY
        paint.strokeWidth = density
        // Only the axis lines are drawn here, and the grid-line and label settings have no effect;
        // MPAndroidChart draws grid lines and labels by default.
        if (axisLeft.isDrawAxisLineEnabled) canvas.drawLine(left, top, left, bottom, paint)
        if (axisRight.isDrawAxisLineEnabled) canvas.drawLine(right, top, right, bottom, paint)
        if (xAxis.isDrawAxisLineEnabled) canvas.drawLine(left, bottom, right, bottom, paint)

        val data = data ?: return
        // Half a unit of x on either side of the outer candles, widened to the visible minimum.
        var xStart = data.xMin - 0.5f
        var xSpan = data.xMax - data.xMin + 1f
        if (xSpan < visibleXRangeMinimum) {
            xStart -= (visibleXRangeMinimum - xSpan) / 2
            xSpan = visibleXRangeMinimum
        }
        val ySpan = (data.yMax - data.yMin).takeIf { it > 0f } ?: 1f
        fun px(x: Float) = left + (x - xStart) / xSpan * (right - left)
        fun py(y: Float) = bottom - (y - data.yMin) / ySpan * (bottom - top)
        val halfBody = 0.4f * (right - left) / xSpan

        canvas.save()
        canvas.concat(viewMatrix)
        paint.textSize = 9f * density
        paint.textAlign = Paint.Align.CENTER
        for (set in data.dataSets) {
            for (i in 0 until set.entryCount) {
                val e = set.getEntryForIndex(i)
                paint.color = when {
                    e.close > e.open -> set.increasingColor
                    e.close < e.open -> set.decreasingColor
                    else -> set.neutralColor
                }
                val x = px(e.x)
                // The wick is drawn only when the set's shadow takes the candle's colour;
                // MPAndroidChart always draws it, in the shadow colour otherwise.
                if (set.shadowColorSameAsCandle) {
                    paint.style = Paint.Style.STROKE
                    canvas.drawLine(x, py(e.high), x, py(e.low), paint)
                }
                paint.style = when {
                    e.close > e.open -> set.increasingPaintStyle
                    e.close < e.open -> set.decreasingPaintStyle
                    else -> Paint.Style.STROKE
                }
                canvas.drawRect(x - halfBody, py(max(e.open, e.close)), x + halfBody, py(min(e.open, e.close)), paint)
                if (set.isDrawValuesEnabled) {
                    paint.style = Paint.Style.FILL
                    // The close is written here, unformatted; MPAndroidChart's candle label shows
                    // the high, through the set's value formatter.
                    canvas.drawText(e.close.toString(), x, py(e.high) - 2 * density, paint)
                }
            }
        }
        canvas.restore()
    }
}
