/*
 * Shows a full-screen month calendar opened at a date passed in through arguments, and hands the
 * day the user picks to a registered callback before closing itself. newInstance splits the date
 * into year, 1-based month and day in the argument bundle. onCreateView writes the header, scrolls
 * the calendar to that day, then wires the paging buttons and selection. A tap on a day and the
 * back button both run one delivery step, which rebuilds a Date from the selected day, calls the
 * callback if one is set and dismisses.
 */
package cmoney.com.boringchan.view.monitor.calendar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import cmoney.com.boringchan.R
import com.haibin.calendarview.CalendarView
import java.util.Calendar
import java.util.Date

/** 日期顯示dialogFragment */
class CalendarDialogFragment : DialogFragment() {

	companion object {

		//region field

		private const val YEAR_KEY = "year"
		private const val MONTH_KEY = "month"
		private const val DAY_KEY = "day"

		//endregion field

		//region public method

		/** 取得 Instance */
		fun newInstance(date: Date): CalendarDialogFragment {
			val fragment = CalendarDialogFragment()
			val calendar = Calendar.getInstance()
			calendar.time = date

			val bundle = Bundle()

			bundle.putInt(YEAR_KEY, calendar.get(Calendar.YEAR))
			// Calendar.MONTH is 0-based but the calendar view's months are 1-based (delivery
			// subtracts 1 again), so a Date in March stores 2 + 1 = 3.
			bundle.putInt(MONTH_KEY, calendar.get(Calendar.MONTH) + 1)
			bundle.putInt(DAY_KEY, calendar.get(Calendar.DAY_OF_MONTH))
			fragment.arguments = bundle

			return fragment
		}

		//endregion public method
	}

	//region field

	/** 取得日期 */
	private var iDeliverDate: IDeliverDate? = null
	//endregion field

	//region public method

	/** 日期回傳 */
	fun addFinishCallBack(iDeliverDate: IDeliverDate) {
		// The callback lives only in this field, not in the arguments; with none registered, the
		// picked date is dropped but the dialog still closes.
		this.iDeliverDate = iDeliverDate
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// setStyle only takes effect before the dialog is created, hence here rather than in
		// onCreateView.
		setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		val view = inflater.inflate(R.layout.fragment_dialog_calendar, container, false)
		setView(view)
		setListener(view)
		return view
	}

	//endregion public method

	//region private method

	/** 設置日曆 */
	private fun setView(view: View) {
		val calendarView = view.findViewById<CalendarView>(R.id.calendarView)
		calendarView.setMonthView(MonitorMonthView::class.java)
		val calendar = Calendar.getInstance()
		// The elvis fallbacks apply only when there is no bundle at all; the header shows the
		// stored month directly since it is already 1-based.
		val year = this.arguments?.getInt(YEAR_KEY) ?: calendar.get(Calendar.YEAR)
		val month = this.arguments?.getInt(MONTH_KEY) ?: calendar.get(Calendar.MONTH)
		val dateTextView = view.findViewById<TextView>(R.id.date_textView)
		dateTextView.text = "${year}年${month}月"
		calendarView.scrollToCalendar(
			year,
			month,
			this.arguments?.getInt(DAY_KEY) ?: calendar.get(Calendar.DAY_OF_MONTH)
		)
	}

	/** 設置監聽 */
	private fun setListener(view: View) {
		view.findViewById<CalendarView>(R.id.calendarView)
			.setOnMonthChangeListener { year, month ->
				view.findViewById<TextView>(R.id.date_textView).text = "${year}年${month}月"
			}
		view.findViewById<ImageButton>(R.id.imgBtn_next)
			.setOnClickListener {
				view.findViewById<CalendarView>(R.id.calendarView)
					.scrollToNext()
			}
		view.findViewById<ImageButton>(R.id.imgBtn_back)
			.setOnClickListener {
				view.findViewById<CalendarView>(R.id.calendarView)
					.scrollToPre()
			}
		// Calendar.getInstance() starts at now and set(year, month, day) changes only those
		// fields, so the delivered Date keeps the current time of day; month - 1 turns the view's
		// 1-based month back into Calendar's 0-based one.
		fun invokeDateDeliver() {
			val startCalendarView = view.findViewById<CalendarView>(R.id.calendarView)
			val calendar = Calendar.getInstance()
			calendar.set(
				startCalendarView.selectedCalendar.year,
				startCalendarView.selectedCalendar.month - 1,
				startCalendarView.selectedCalendar.day
			)

			iDeliverDate?.finishSetting(calendar.time)
			this@CalendarDialogFragment.dismissAllowingStateLoss()
		}
		view.findViewById<Button>(R.id.btn_back)
			.setOnClickListener {
				invokeDateDeliver()
			}
		view.findViewById<CalendarView>(R.id.calendarView)
			.setOnCalendarSelectListener(object : CalendarView.OnCalendarSelectListener {
				override fun onCalendarSelect(
					calendar: com.haibin.calendarview.Calendar,
					isClick: Boolean
				) {
					// Only user clicks deliver, so selections not made by a click do not close the
					// dialog.
					if (isClick) {
						invokeDateDeliver()
					}
				}

				override fun onCalendarOutOfRange(calendar: com.haibin.calendarview.Calendar) = Unit
			})
	}

	//endregion private method

	//region custom class
	interface IDeliverDate {
		fun finishSetting(date: Date)
	}
	//endregion custom class
}
