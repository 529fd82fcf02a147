// Plain stand-in for the mdbs Marbo chart view (com.mdbs.marbo, a native trend and K-line renderer;
// not served): one View shared as a singleton that keeps the JSON data, chart types, options and
// colours it is given, and draws only a plain black background while the activity is resumed.
package com.mdbs.marbo

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class MarboView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    /** The trend JSON loaded since the last reset load, oldest first. */
    var trendData: List<String> = emptyList()
        private set
    /** The K-line JSON loaded since the last reset load, oldest first. */
    var chartData: List<String> = emptyList()
        private set
    /** The chart type flags last set, e.g. the MA lines and the sub-chart. */
    var chartTypes = 0
        private set
    var displayOptions = 0
        private set
    var trendYScale = 1f
        private set
    private val colors = HashMap<Int, Int>()
    /** The colours set, by the chart part's index. */
    val chartColors: Map<Int, Int> get() = colors

    init {
        singleton = this
    }

    /** Loads the trend data [json]; with [isReset] it replaces what was loaded, else adds to it. */
    fun LoadTrendData(json: String, isReset: Boolean) {
        trendData = if (isReset) listOf(json) else trendData + json
        invalidate()
    }

    /** Loads the K-line data [json]; with [isReset] it replaces what was loaded, else adds to it. */
    fun LoadChartData(json: String, isReset: Boolean) {
        chartData = if (isReset) listOf(json) else chartData + json
        invalidate()
    }

    fun ClearChart() {
        trendData = emptyList()
        chartData = emptyList()
        invalidate()
    }

    fun SetChartTypes(types: Int) {
        chartTypes = types
        invalidate()
    }

    fun SetDisplayOptions(options: Int) {
        displayOptions = options
        invalidate()
    }

    fun SetChartColor(index: Int, color: Int) {
        colors[index] = color
        invalidate()
    }

    fun SetTrendYScale(scale: Float) {
        trendYScale = scale
        invalidate()
    }

    /** Hands [onBitmap] a picture of the chart as it is drawn now. */
    fun getBitMapFromSurfaceView(onBitmap: (Bitmap) -> Unit) {
        val bitmap = Bitmap.createBitmap(width.coerceAtLeast(1), height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        draw(Canvas(bitmap))
        onBitmap(bitmap)
    }

    /** Any touch redraws the chart. */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (isActivityResumed) canvas.drawColor(Color.BLACK)
    }

    companion object {
        private var singleton: MarboView? = null

        /** Whether the activity showing the chart is resumed; the chart draws only then. */
        var isActivityResumed = false
            private set

        /** The last MarboView made, or null before the first. */
        @JvmStatic
        fun GetSingleton(): MarboView? = singleton

        @JvmStatic
        fun OnActivityResume() {
            isActivityResumed = true
            singleton?.invalidate()
        }

        @JvmStatic
        fun OnActivityPause() {
            isActivityResumed = false
        }
    }
}
