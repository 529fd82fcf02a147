// Stand-in for the com.haibin CalendarView library's MonthView (not served): draws the days of one
// month on a Canvas in a week grid starting on Sunday, marks the selected day and reports the tapped
// day. Subclasses change the look by overriding onDrawDay.
package com.haibin.calendarview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.MotionEvent
import android.view.View

open class MonthView(context: Context) : View(context) {
    protected var year = 0
        private set
    protected var month = 0
        private set

    /** The days of the month, in order. */
    protected val items = ArrayList<Calendar>()

    protected var selectedDay: Calendar? = null
        private set

    /** Empty cells before the first day (0 when the month starts on a Sunday). */
    private var firstDayOffset = 0

    protected val itemHeight = (56 * resources.displayMetrics.density).toInt()
    protected val itemWidth: Int get() = width / 7

    protected val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        textAlign = Paint.Align.CENTER
        textSize = 16 * resources.displayMetrics.scaledDensity
    }
    protected val selectedTextPaint = Paint(textPaint).apply { color = Color.WHITE }
    protected val selectedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#E53935") }

    internal var onDayClick: ((Calendar) -> Unit)? = null

    /** Shows [month] (one-based) of [year] with [selected] marked when it lies in it. */
    internal fun setup(year: Int, month: Int, selected: Calendar?) {
        this.year = year
        this.month = month
        this.selectedDay = selected
        val first = java.util.Calendar.getInstance().apply { clear(); set(year, month - 1, 1) }
        // The week always starts on Sunday here, whereas the CalendarView library lets the
        // calendar start it on Sunday, Monday or Saturday.
        firstDayOffset = first.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY
        items.clear()
        for (day in 1..first.getActualMaximum(java.util.Calendar.DAY_OF_MONTH)) items.add(Calendar(year, month, day))
        requestLayout()
        invalidate()
    }

    private val rowCount: Int get() = (firstDayOffset + items.size + 6) / 7

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), rowCount * itemHeight)
    }

    override fun onDraw(canvas: Canvas) {
        for ((index, calendar) in items.withIndex()) {
            val cell = firstDayOffset + index
            onDrawDay(canvas, calendar, (cell % 7) * itemWidth, (cell / 7) * itemHeight, calendar == selectedDay)
        }
    }

    /** Draws [calendar] in the cell whose top left corner is ([x], [y]). */
    protected open fun onDrawDay(canvas: Canvas, calendar: Calendar, x: Int, y: Int, isSelected: Boolean) {
        // A default look is drawn here, whereas in the CalendarView library MonthView is abstract
        // and subclasses draw days through onDrawSelected, onDrawScheme and onDrawText.
        val cx = x + itemWidth / 2f
        val cy = y + itemHeight / 2f
        val paint = if (isSelected) {
            canvas.drawCircle(cx, cy, minOf(itemWidth, itemHeight) * 0.4f, selectedPaint)
            selectedTextPaint
        } else textPaint
        canvas.drawText(calendar.day.toString(), cx, cy - (paint.ascent() + paint.descent()) / 2, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> return true
            MotionEvent.ACTION_UP -> {
                val calendar = dayAt(event.x, event.y) ?: return true
                selectedDay = calendar
                invalidate()
                onDayClick?.invoke(calendar)
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    /** The day drawn at ([x], [y]), or null for an empty cell. */
    private fun dayAt(x: Float, y: Float): Calendar? {
        if (itemWidth <= 0 || x < 0 || y < 0) return null
        val column = (x / itemWidth).toInt()
        if (column > 6) return null
        val index = (y / itemHeight).toInt() * 7 + column - firstDayOffset
        return items.getOrNull(index)
    }
}
