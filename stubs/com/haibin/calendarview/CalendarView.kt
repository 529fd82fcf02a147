// Stand-in for the com.haibin CalendarView library's CalendarView (not served): holds one MonthView
// (of the class given to setMonthView), moves it by month and reports selected days and month changes.
// Months are one-based.
package com.haibin.calendarview

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class CalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    interface OnCalendarSelectListener {
        /** [calendar] is selected; [isClick] tells a tap from a programmatic selection. */
        fun onCalendarSelect(calendar: Calendar, isClick: Boolean)

        /** [calendar] is not a date the calendar can show. */
        fun onCalendarOutOfRange(calendar: Calendar)
    }

    fun interface OnMonthChangeListener {
        fun onMonthChange(year: Int, month: Int)
    }

    private var year: Int
    private var month: Int
    private var monthView: MonthView = MonthView(context)
    private var onCalendarSelectListener: OnCalendarSelectListener? = null
    private var onMonthChangeListener: OnMonthChangeListener? = null

    /** The selected day; today until another is selected. */
    var selectedCalendar: Calendar
        private set

    init {
        val today = java.util.Calendar.getInstance()
        year = today.get(java.util.Calendar.YEAR)
        month = today.get(java.util.Calendar.MONTH) + 1
        selectedCalendar = Calendar(year, month, today.get(java.util.Calendar.DAY_OF_MONTH))
        attach(monthView)
    }

    /** Draws the month with a new instance of [monthViewClass], which needs a (Context) constructor. */
    fun setMonthView(monthViewClass: Class<out MonthView>) {
        removeView(monthView)
        monthView = monthViewClass.getConstructor(Context::class.java).newInstance(context)
        attach(monthView)
    }

    fun setOnCalendarSelectListener(listener: OnCalendarSelectListener?) {
        onCalendarSelectListener = listener
    }

    fun setOnMonthChangeListener(listener: OnMonthChangeListener?) {
        onMonthChangeListener = listener
    }

    /** Shows the month of the given day and selects it; an invalid date is reported as out of range. */
    fun scrollToCalendar(year: Int, month: Int, day: Int) {
        val calendar = Calendar(year, month, day)
        if (month !in 1..12 || day !in 1..daysIn(year, month)) {
            onCalendarSelectListener?.onCalendarOutOfRange(calendar)
            return
        }
        selectedCalendar = calendar
        showMonth(year, month)
        onCalendarSelectListener?.onCalendarSelect(calendar, false)
    }

    fun scrollToNext() {
        if (month == 12) showMonth(year + 1, 1) else showMonth(year, month + 1)
    }

    fun scrollToPre() {
        if (month == 1) showMonth(year - 1, 12) else showMonth(year, month - 1)
    }

    private fun attach(view: MonthView) {
        view.onDayClick = { calendar ->
            selectedCalendar = calendar
            onCalendarSelectListener?.onCalendarSelect(calendar, true)
        }
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        view.setup(year, month, selectedCalendar)
    }

    private fun showMonth(year: Int, month: Int) {
        val changed = year != this.year || month != this.month
        this.year = year
        this.month = month
        monthView.setup(year, month, selectedCalendar)
        if (changed) onMonthChangeListener?.onMonthChange(year, month)
    }

    private fun daysIn(year: Int, month: Int): Int =
        java.util.Calendar.getInstance().apply { clear(); set(year, month - 1, 1) }
            .getActualMaximum(java.util.Calendar.DAY_OF_MONTH)
}
