// Stand-in for the com.haibin CalendarView library's Calendar (not served): one day of the calendar,
// with a one-based month.
package com.haibin.calendarview

import java.io.Serializable

data class Calendar(var year: Int = 0, var month: Int = 0, var day: Int = 0) : Serializable
