/*
 * Checks the monitor list on tab 2 against the server's stored state: listing and refresh, the
 * active switch, and the item dialog's modify and delete. It also covers the free member's limit
 * and locked strategies, and the cloud notice tab. Each test seeds the member in start, opens the
 * tab and acts through views. It then waits on the server's records, toasts or dialogs, since
 * replies are handled on the looper. The helpers re-read the tab and its rows on every call
 * because the list is rebound after each reply.
 */
package cmoney.com.boringchan.monitor

import android.widget.ImageButton
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cmoney.com.boringchan.R
import cmoney.com.boringchan.view.monitor.CloudMonitorTabFragment
import cmoney.com.boringchan.view.monitor.MonitorEditorFragment
import cmoney.com.boringchan.view.monitor.MonitorMainFragment
import com.google.android.material.tabs.TabLayout
import server.StandInData
import cmoney.com.boringchan.view.monitor.MonitorTabFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The monitors on tab 2, switched on/off, modified and deleted. */
@RunWith(RobolectricTestRunner::class)
class MonitorListTest {
    private val f = MonitorFixture()

    @After
    fun tearDown() = f.stop()

    private fun tab() = f.find(MonitorTabFragment::class.java)
    private fun codes() = f.rowTexts(tab(), "monitor_recyclerView", "target_id_textView")
    private fun string(id: Int) = f.app.getString(id)
    /**
     * The row's active switch; its drawable shows whether the monitor is on, off or locked.
     */
    private fun switch(row: Int) = f.rows(tab(), "monitor_recyclerView")[row].findViewById<ImageButton>(R.id.active_imageButton)

    private fun pullToRefresh() {
        // Calls the refresh layout's private listener by reflection, so the fragment reloads as on
        // a real pull without a drag gesture.
        val refresh = f.view<SwipeRefreshLayout>(tab(), "refresh_layout")
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh)
            as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /** Tab 2 lists the member's monitors; a pull to refresh lists one saved meanwhile. */
    @Test
    fun monitorsShowOnTabTwoAndRefresh() {
        f.start { monitors.add(f.price(101, "2330", "600")) }
        f.openMonitorTab()
        assertEquals(listOf("2330"), codes())
        assertEquals(listOf("台積電"), f.rowTexts(tab(), "monitor_recyclerView", "targetName_textView"))
        // The description is built from operator "0" and dealPrice "600".
        assertEquals(listOf("成交價 ≥ 600"), f.rowTexts(tab(), "monitor_recyclerView", "description_textView"))

        // Added on the server after the tab loaded, so only the refresh below can list it.
        f.member.monitors.add(f.record(102, 6, "2317", "quantity" to "500"))
        pullToRefresh()
        f.waitFor { codes().size == 2 }
        // Rows keep the server's order, so the new monitor comes second.
        assertEquals(listOf("2330", "2317"), codes())
    }

    /** The switch turns a monitor off and on again on the server. */
    @Test
    fun switchTurnsMonitorOffAndOn() {
        f.start { monitors.add(f.price(101, "2330", "600")) }
        f.openMonitorTab()
        f.tap(switch(0))
        // The toast is the only sign on screen that the server accepted the change.
        f.waitFor { ShadowToast.getTextOfLatestToast() == string(R.string.monitor_deactivated) }
        assertFalse(f.member.monitors[0].active)
        Thread.sleep(1100) // the switch hears one tap a second
        f.tap(switch(0))
        f.waitFor { ShadowToast.getTextOfLatestToast() == string(R.string.monitor_activated) }
        assertTrue(f.member.monitors[0].active)
    }

    /** Modify opens the editor on the monitor; delete (confirmed) removes it. */
    @Test
    fun itemMenuModifiesOrDeletes() {
        f.start {
            monitors.add(f.price(101, "2330", "600"))
            monitors.add(f.record(102, 6, "2317", "quantity" to "500"))
        }
        f.openMonitorTab()
        // Tapping a row opens its item dialog with modify and delete.
        f.tap(f.rows(tab(), "monitor_recyclerView")[0])
        f.dialogButton(string(R.string.modify))
        val editor = f.find(MonitorEditorFragment::class.java)
        // The editor receives the row's monitor id as ARG_CONDITION_ID.
        assertEquals(101L, editor.requireArguments().getLong(MonitorEditorFragment.ARG_CONDITION_ID))
        // Pops the editor back to tab 2 so the second row can be tapped.
        editor.pop()
        f.settle()

        f.tap(f.rows(tab(), "monitor_recyclerView")[1])
        f.dialogButton(string(R.string.delete))
        // Delete asks for confirmation before the server call.
        f.dialogButton(string(R.string.confirm))
        f.waitFor { codes() == listOf("2330") }
        assertEquals(listOf(101L), f.member.monitors.map { it.id })
    }

    /** A free member at the limit of active monitors is offered the upgrade; a locked strategy too. */
    @Test
    fun trialLimitAndLockedItemOfferUpgrade() {
        f.start {
            (1..3).forEach { monitors.add(f.price(100L + it, "2330", "600")) }
            // An inactive monitor on strategy 3, which the free member's list shows as locked.
            monitors.add(f.record(104, 3, "2317", "operator" to "0", "period" to "24", "ma" to "5", active = false))
        }
        f.openMonitorTab()
        // Row 3 is the strategy-3 monitor; its switch shows the lock icon instead of the on/off
        // state.
        assertEquals(R.drawable.ic_lock, shadowOf(switch(3).drawable).createdFromResId)
        f.tap(switch(3))
        assertTrue(f.dialogTexts().contains(string(R.string.trial_lock_monitor)))
        // Dismissed so the dialog checks below see only the next dialog.
        ShadowDialog.getLatestDialog().dismiss()

        // A fourth price monitor (not locked) cannot be switched on over the limit
        f.member.monitors.add(f.price(105, "2454", "900", active = false))
        // The locked monitor is removed and an unlocked inactive one added, so row 3 becomes
        // monitor 105 after the refresh.
        f.member.monitors.removeIf { it.id == 104L }
        pullToRefresh()
        f.waitFor { codes().contains("2454") }
        // Three monitors are already active, so switching on a fourth brings the limit dialog.
        f.tap(switch(3))
        f.waitFor { f.dialogTexts().contains(string(R.string.trial_msg_monitor)) }
        // Monitor 105, last in the list, stays inactive on the server.
        assertFalse(f.member.monitors.last().active)
    }

    /** The cloud tab lists the notice items; a switch unsubscribes one on the server. */
    @Test
    fun cloudMonitorSubscribeSwitch() {
        f.start()
        f.openMonitorTab()
        // Tab 1 of the monitor main page holds CloudMonitorTabFragment.
        f.view<TabLayout>(f.find(MonitorMainFragment::class.java), "tabLayout_monitorMain").getTabAt(1)!!.select()
        f.settle()
        val cloud = f.find(CloudMonitorTabFragment::class.java)
        f.waitFor { f.rows(cloud, "recyclerView_appNotice").isNotEmpty() }
        // Rows follow the server's notice items in order, showing each item's second field as its
        // name.
        assertEquals(StandInData.noticeItems.map { it.second }, f.rowTexts(cloud, "recyclerView_appNotice", "name_textView"))
        val button = f.rows(cloud, "recyclerView_appNotice")[1].findViewById<ImageButton>(R.id.active_imageButton)
        // Row 1 starts subscribed.
        assertEquals(R.drawable.icon_active, shadowOf(button.drawable).createdFromResId)
        f.tap(button)
        // The server keeps subscriptions in a map keyed by each item's first field.
        f.waitFor { f.member.notices[StandInData.noticeItems[1].first] == false }
        // The icon flips only after the server's reply rebinds the row, so it is waited on rather
        // than read at once.
        f.waitFor { shadowOf(f.rows(cloud, "recyclerView_appNotice")[1].findViewById<ImageButton>(R.id.active_imageButton).drawable).createdFromResId == R.drawable.icon_inactive }
    }
}
