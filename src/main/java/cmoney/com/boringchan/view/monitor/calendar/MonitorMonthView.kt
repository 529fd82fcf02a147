/*
 * Draws each month day through the calendar library with its own colors: the selected-day paints
 * are recolored once at construction, and today, unless picked, is drawn as red text with no
 * background.
 */
package cmoney.com.boringchan.view.monitor.calendar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

import androidx.core.content.ContextCompat

import cmoney.com.boringchan.R

import com.haibin.calendarview.Calendar
import com.haibin.calendarview.MonthView

/**
 * The month view of the monitor's date picker: the picked day on the app's yellow, and today, when
 * not picked, in red.
 */
class MonitorMonthView(context: Context) : MonthView(context) {

    private val today = java.util.Calendar.getInstance().let {
        // java.util.Calendar months start at 0, so March (2) becomes 3 for the library's Calendar;
        // the value is fixed when the view is built.
        Calendar(it.get(java.util.Calendar.YEAR), it.get(java.util.Calendar.MONTH) + 1, it.get(java.util.Calendar.DAY_OF_MONTH))
    }

    /**
     * Copies textPaint so today's number matches the other days in everything but color.
     */
    private val todayPaint = Paint(textPaint).apply { color = ContextCompat.getColor(context, R.color.red_ee5142) }

    init {
        selectedPaint.color = ContextCompat.getColor(context, R.color.yellow_ffc100)
        selectedTextPaint.color = Color.BLACK
    }

    override fun onDrawDay(canvas: Canvas, calendar: Calendar, x: Int, y: Int, isSelected: Boolean) {
        if (isSelected || calendar != today) {
            super.onDrawDay(canvas, calendar, x, y, isSelected)
            return
        }
        val cx = x + itemWidth / 2f
        val cy = y + itemHeight / 2f
        // Subtracting half of ascent plus descent centers the glyphs vertically. For example, an
        // ascent of -30 and a descent of 8 give a baseline of cy + 11.
        canvas.drawText(calendar.day.toString(), cx, cy - (todayPaint.ascent() + todayPaint.descent()) / 2, todayPaint)
    }
}
