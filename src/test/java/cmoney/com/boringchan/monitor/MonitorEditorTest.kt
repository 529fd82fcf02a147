/*
 * Exercises the monitor editor reached from tab 2, either by searching a stock or by picking one
 * from the member's groups. The tests create price and trailing-exit monitors and check the params
 * the server stores. They also check the info panels and the free member's refusal at the limit.
 * All navigation goes through MonitorFixture, whose start must precede openMonitorTab, and whose
 * server is stopped in tearDown. Server writes happen asynchronously, so every check on f.member
 * waits first.
 */
package cmoney.com.boringchan.monitor

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import cmoney.com.boringchan.R
import cmoney.com.boringchan.model.api.MonitorStrategy
import cmoney.com.boringchan.view.monitor.StrategySelectFragment
import cmoney.com.boringchan.view.monitor.calendar.CalendarDialogFragment
import cmoney.com.boringchan.view.monitor.strategy.StrategyMovingFragment
import cmoney.com.boringchan.view.monitor.ChooseMonitorFragment
import cmoney.com.boringchan.view.monitor.ChooseMonitorFromGroupStocksFragment
import cmoney.com.boringchan.view.monitor.ChooseMonitorFromSearchFragment
import cmoney.com.boringchan.view.monitor.MonitorEditorFragment
import cmoney.com.boringchan.view.monitor.MonitorMainFragment
import cmoney.com.boringchan.view.monitor.MonitorTabFragment
import cmoney.com.boringchan.view.monitor.StrategyInfoFragment
import cmoney.com.boringchan.view.monitor.strategy.StrategyPriceFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.google.android.material.tabs.TabLayout
import server.Group
import server.Market
import java.time.LocalDate

/** A stock picked by search, and its price monitor created or edited. */
@RunWith(RobolectricTestRunner::class)
class MonitorEditorTest {
    private val f = MonitorFixture()

    @After
    fun tearDown() = f.stop()

    /** Tab 2's "+" → search → the tapped result's editor. */
    private fun editorBySearch(query: String): MonitorEditorFragment {
        f.openMonitorTab()
        // The navigation bar's right button ("+") opens ChooseMonitorFragment, where search
        // starts.
        f.nav(f.find(MonitorMainFragment::class.java), "right_button")
        return search(query)
    }

    /** From ChooseMonitorFragment: search → the tapped result's editor. */
    private fun search(query: String): MonitorEditorFragment {
        f.tap(f.view(f.find(ChooseMonitorFragment::class.java), "search_layout"))
        val search = f.find(ChooseMonitorFromSearchFragment::class.java)
        f.view<EditText>(search, "search_editText").setText(query)
        // Results arrive asynchronously; the first row is tapped only once the list is non-empty.
        f.waitFor { f.rows(search, "search_results_recyclerView").isNotEmpty() }
        f.tap(f.rows(search, "search_results_recyclerView").first())
        return f.find(MonitorEditorFragment::class.java)
    }

    /** Searching by name finds the stock and opens its monitor editor. */
    @Test
    fun searchPicksStockForMonitor() {
        f.start()
        // The query is matched against names, and the editor's title shows the name followed by
        // the code in parentheses.
        val editor = editorBySearch("台積")
        assertEquals("台積電(2330)", f.view<TextView>(editor, "symbol_name_textView").text.toString())
    }

    /** A price monitor starts at the last price, is saved on the server and listed on tab 2. */
    @Test
    fun createPriceMonitor() {
        f.start()
        editorBySearch("2330")
        val page = f.find(StrategyPriceFragment::class.java)
        val input = f.view<EditText>(page, "input_editText")
        f.waitFor { input.text.isNotEmpty() }
        // The input starts at the last close with trailing zeros and dot trimmed, e.g. "612.50"
        // becomes "612.5" and "612.00" becomes "612".
        assertEquals(Market.fmt(Market.series("2330")!!.lastBar.close).trimEnd('0').trimEnd('.'), input.text.toString())
        input.setText("700")
        f.tap(f.view(page, "confirm_radioButton"))
        f.waitFor { f.member.monitors.isNotEmpty() }
        val saved = f.member.monitors.single()
        // Operator "0" is the ≥ form, per the fixture's price helper; the typed 700 is stored as
        // the decimal "700.0".
        assertEquals(listOf(1, "2330", "0", "700.0"), listOf(saved.strategyId, saved.commKey, saved.params["operator"], saved.params["dealPrice"]))
        // Back on tab 2 (the choose pages popped), the new monitor is listed
        f.waitFor { f.findOrNull(MonitorEditorFragment::class.java) == null }
        assertNull(f.findOrNull(ChooseMonitorFragment::class.java))
        assertEquals(listOf("2330"), f.rowTexts(f.find(MonitorTabFragment::class.java), "monitor_recyclerView", "target_id_textView"))
    }

    /** The editor's info button shows the explanations, one panel per title. */
    @Test
    fun strategyExplanations() {
        f.start()
        val editor = editorBySearch("2330")
        f.tap(f.view(editor, "strategy_info_button"))
        val info = f.find(StrategyInfoFragment::class.java)
        // Clicks the named title and returns the visibility of the sell panel and the price panel,
        // in that order.
        fun shown(title: String) = f.view<View>(info, title).performClick().let { listOf("sell_strategy_info_layout", "price_strategy_info_layout").map { f.view<View>(info, it).visibility } }
        assertEquals(listOf(View.GONE, View.VISIBLE), shown("price_radioButton"))
        assertEquals(listOf(View.VISIBLE, View.GONE), shown("strategy_radioButton"))
    }

    /** My groups are the tabs; a stock of the chosen group opens its editor. */
    @Test
    fun groupStockPicksStockForMonitor() {
        // Group 0 gets two stocks and a second group with one stock is added, numbered from the
        // member's nextDocNo counter.
        f.start { groups[0].items.addAll(listOf("2330", "2454")); groups.add(Group(nextDocNo++, "航運", arrayListOf("2603"))) }
        f.openMonitorTab()
        f.nav(f.find(MonitorMainFragment::class.java), "right_button")
        f.tap(f.view(f.find(ChooseMonitorFragment::class.java), "search_from_group_button"))
        val page = f.find(ChooseMonitorFromGroupStocksFragment::class.java)
        val tabs = f.view<TabLayout>(page, "tabLayout_choose")
        // Both group tabs and the first group's two rows must be bound before the codes are read.
        f.waitFor { tabs.tabCount == 2 && f.rows(page, "recyclerView").size == 2 }
        assertEquals(listOf("2330", "2454"), f.rowTexts(page, "recyclerView", "symbol_code_textView"))
        tabs.getTabAt(1)!!.select()
        f.waitFor { f.rowTexts(page, "recyclerView", "symbol_code_textView") == listOf("2603") }
        f.tap(f.rows(page, "recyclerView").single())
        // The editor receives the chosen stock's code through its ARG_SYMBOL_CODE argument.
        assertEquals("2603", f.find(MonitorEditorFragment::class.java).requireArguments().getString(MonitorEditorFragment.ARG_SYMBOL_CODE))
    }

    /** A pro member picks the trailing exit and its start day in the calendar; it is saved so. */
    @Test
    fun createTrailingExitWithCalendarDate() {
        f.start(paid = true)
        val editor = editorBySearch("2330")
        f.tap(f.view(editor, "change_strategy_button"))
        val select = f.find(StrategySelectFragment::class.java)
        val rows = f.rows(select, "strategy_recyclerView")
        // Guards the index: row 4 of the picker must be the trailing-exit strategy.
        assertEquals(MonitorStrategy.Scope.Moving.strategyName, rows[4].findViewById<TextView>(R.id.strategy_textView).text.toString())
        f.tap(rows[4])
        val page = f.find(StrategyMovingFragment::class.java)
        f.waitFor { page.isSupportVisible }
        f.tap(f.view(page, "tv_buyDate_selector"))
        // The calendar opens on the start day (today); tap the 1st of the month
        val month = f.find(CalendarDialogFragment::class.java).requireView().findViewById<ViewGroup>(R.id.calendarView).getChildAt(0)
        // Fixes the month view's width at 700 so the tap position below can be computed; the
        // height is left to the view.
        month.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        month.layout(0, 0, 700, month.measuredHeight)
        val first = LocalDate.now().withDayOfMonth(1)
        // Centre of the 100-pixel column for the 1st's weekday, counting Sunday as 0: a Wednesday
        // (value 3) gives 350, a Sunday (7 % 7 = 0) gives 50.
        val x = (first.dayOfWeek.value % 7) * 100f + 50f
        // A down/up pair at y 10 is a tap in the month's top row, where the 1st always falls.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { month.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, x, 10f, 0)) }
        f.settle()
        f.view<EditText>(page, "percentage_editText").setText("7")
        f.tap(f.view(page, "confirm_radioButton"))
        f.waitFor { f.member.monitors.isNotEmpty() }
        val saved = f.member.monitors.single()
        // Only the first ten characters of buyDate are compared, the ISO date part; direction is
        // stored as "0" since none was chosen.
        assertEquals(listOf(5, first.toString(), "7", "0"), listOf(saved.strategyId, saved.params["buyDate"]!!.take(10), saved.params["percentage"], saved.params["direction"]))
    }

    /** No monitors: tab 2 shows its empty view. A free member's save over the limit is refused with the limit dialog. */
    @Test
    fun emptyListThenSaveOverTrialLimit() {
        f.start()
        f.openMonitorTab()
        // With no monitors seeded, the tab shows its empty layout, which is also tappable.
        val empty = f.view<View>(f.find(MonitorTabFragment::class.java), "empty_monitored_layout")
        assertEquals(View.VISIBLE, empty.visibility)
        (1..3).forEach { f.member.monitors.add(f.price(100L + it, "2330", "600")) }
        f.tap(empty)
        // Tapping the empty view leads to ChooseMonitorFragment, which search expects as its
        // start.
        search("2317")
        f.tap(f.view(f.find(StrategyPriceFragment::class.java), "confirm_radioButton"))
        f.waitFor { f.dialogTexts().contains(f.app.getString(R.string.over_50_msg_monitor)) }
        // The refused save leaves the server's count at three.
        assertEquals(3, f.member.monitors.size)
    }
}
