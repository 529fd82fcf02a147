/*
 * Drives the chip-flow strategy pages through a running MainActivity under Robolectric. Each test
 * seeds one price monitor on the server, opens tab 2 and reaches the strategy picker through that
 * monitor's modify dialog. It then checks either what the server stores or which page opens. The
 * fixture f owns the server and the activity, so tearDown must stop it after every test. seed
 * reads pro when it runs, so a test that wants a free member must change pro before calling seed.
 */
package cmoney.com.boringchan.monitor

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cmoney.com.boringchan.R
import cmoney.com.boringchan.model.api.MonitorStrategy
import cmoney.com.boringchan.view.monitor.MonitorEditorFragment
import cmoney.com.boringchan.view.monitor.StrategySelectFragment
import cmoney.com.boringchan.view.monitor.strategy.SearchBrokerageActivity
import cmoney.com.boringchan.view.monitor.strategy.StrategyBrokerageFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Chip-flow monitors, pro-only; the broker branch found with SearchBrokerageActivity. */
@RunWith(RobolectricTestRunner::class)
class ChipMonitorTest {
    /**
     * JUnit builds a new test instance per test, so each test gets its own fixture, server and
     * member.
     */
    private val f = MonitorFixture()

    @After
    fun tearDown() = f.stop()

    /** Tab 2 → a monitored stock's modify → the strategy picker on its chip tab. */
    private fun chipStrategies(): StrategySelectFragment {
        f.openMonitorTab()
        // Row 0 is the seeded monitor; tapping it opens the item dialog, whose modify button leads
        // to the editor.
        f.tap(f.rows(f.find(cmoney.com.boringchan.view.monitor.MonitorTabFragment::class.java), "monitor_recyclerView")[0])
        f.dialogButton(f.app.getString(R.string.modify))
        f.tap(f.view(f.find(MonitorEditorFragment::class.java), "change_strategy_button"))
        // The chip radio button switches the picker to its chip tab; settle lets the list rebind
        // before callers read its rows.
        return f.find(StrategySelectFragment::class.java).also { f.view<View>(it, "chips_radioButton").performClick(); f.settle() }
    }

    /**
     * The seed is price monitor 101 on 2330 at 600; paid follows pro at call time, not at
     * construction.
     */
    private fun seed() = f.start(paid = pro) { monitors.add(f.price(101, "2330", "600")) }
    private var pro = true

    /** A pro member sets a branch's net buy monitor: branch searched, picked, saved on the server. */
    @Test
    fun brokerageNetBuyMonitor() {
        seed()
        val rows = f.rows(chipStrategies(), "strategy_recyclerView")
        // Guards the index used below: the test relies on row 4 of the chip tab being the branch
        // net buy/sell strategy.
        assertEquals(MonitorStrategy.Scope.BrokerageNetBuyNetSell.strategyName, rows[4].findViewById<TextView>(R.id.strategy_textView).text.toString())
        f.tap(rows[4])
        val page = f.find(StrategyBrokerageFragment::class.java)
        // The page is pushed with a transition; its views are only tapped once it reports itself
        // visible.
        f.waitFor { page.isSupportVisible }
        f.tap(f.view(page, "search_textView"))
        // Robolectric records the started-for-result intent instead of launching it, so the test
        // builds SearchBrokerageActivity itself from that same intent.
        val request = shadowOf(page.requireActivity()).nextStartedActivityForResult
        val search = Robolectric.buildActivity(SearchBrokerageActivity::class.java, request.intent).setup().get()
        search.findViewById<EditText>(R.id.search_editText).setText("凱基台北")
        // Results load asynchronously; waiting for exactly one row makes the tap below pick the
        // intended branch.
        f.waitFor { search.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.search_results_recyclerView).adapter!!.itemCount == 1 }
        val list = search.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.search_results_recyclerView)
        // An unmeasured RecyclerView has no child views, so it is laid out by hand before
        // getChildAt.
        list.measure(0, 0); list.layout(0, 0, 1080, 2000)
        f.tap(list.getChildAt(0))
        val result = shadowOf(search)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        // Delivers the search activity's result back to the page's activity, as the framework
        // would on return.
        shadowOf(page.requireActivity()).receiveResult(request.intent, result.resultCode, result.resultIntent)
        f.settle()
        f.view<View>(page, "buy_over_radioButton").performClick()
        f.view<View>(page, "input_view").findViewById<EditText>(R.id.input_editText).setText("50")
        f.tap(f.view(page, "confirm_radioButton"))
        // The edit replaces the seeded monitor rather than adding one, so single() holds once the
        // new strategy id is stored.
        f.waitFor { f.member.monitors.single().strategyId == 15 }
        // The branch id comes from the picked result, quantity from the typed 50, and
        // buyOrSellOver from the buy-over radio button.
        assertEquals(listOf("9268", "50", "1"), f.member.monitors.single().params.let { listOf(it["brokerageId"], it["quantity"], it["buyOrSellOver"]) })
    }

    /** A free member's chip tab leaves only the foreign-investor monitor open; the others do nothing. */
    @Test
    fun chipMonitorsLockedForFreeMember() {
        pro = false
        seed()
        val select = chipStrategies()
        // performClick rather than tap, since tap would fail the test when no listener handles the
        // click; only the picker staying open is checked.
        f.rows(select, "strategy_recyclerView")[0].performClick()   // main force: locked
        f.settle()
        assertNotNull(f.findOrNull(StrategySelectFragment::class.java))
        f.tap(f.rows(select, "strategy_recyclerView")[1])          // foreign: free
        // The free row closes the picker and returns to the editor, which now names the
        // foreign-investor strategy.
        assertNull(f.findOrNull(StrategySelectFragment::class.java))
        assertEquals(MonitorStrategy.Scope.ForeignNetBuyNetSell.strategyName,
            f.view<TextView>(f.find(MonitorEditorFragment::class.java), "strategy_name_textView").text.toString())
    }
}
