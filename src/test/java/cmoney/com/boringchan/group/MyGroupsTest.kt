/*
 * Drives tab 3's groups page through GroupFixture. The fixture starts a free or paid member with
 * named groups, opens tab 3 and finds the page. waitFor then polls until asynchronously loaded
 * rows, tabs or dialogs appear. Shown prices are checked against Market's series closes. Chip tabs
 * are checked for the non-pro upgrade dialog and for pro lists. A monitored stock's icon is
 * checked to jump the bottom bar to the monitor tab.
 */
package cmoney.com.boringchan.group

import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import cmoney.com.boringchan.R
import cmoney.com.boringchan.network.BoringChanService
import cmoney.com.boringchan.view.MainFragment
import cmoney.com.boringchan.view.custom.BottomBar
import cmoney.com.boringchan.view.group_stocks.GroupStockMainFragment
import com.google.android.material.tabs.TabLayout
import com.privovio.cunstomgroup.page.search.SearchActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.Market
import server.MonitorRecord

/** My groups on tab 3 with live quotes, by group tab and by chip. */
@RunWith(RobolectricTestRunner::class)
class MyGroupsTest {
    /**
     * JUnit builds a new test instance, and so a new fixture, for each test.
     */
    private val f = GroupFixture()

    /**
     * Stopped after every test so the next one starts a fresh fixture.
     */
    @After
    fun tearDown() = f.stop()

    /**
     * Without groups given, the default is two groups: 長線 with 2330 and 2317, and 短線 with 2603.
     * They are passed on with the spread operator; start must run before openTab.
     */
    private fun tab3(paid: Boolean, vararg groups: Pair<String, List<String>> = arrayOf("長線" to listOf("2330", "2317"), "短線" to listOf("2603"))): GroupStockMainFragment {
        f.start(paid, *groups)
        f.openTab(3)
        return f.find(GroupStockMainFragment::class.java)
    }

    private fun list(page: GroupStockMainFragment) = page.requireView().findViewById<RecyclerView>(R.id.recyclerView_main)

    /** The first group's stocks show with their live quotes; the second group tab shows its own. */
    @Test
    fun myGroupsShowWithLiveQuotesAndSwitchByTab() {
        val page = tab3(paid = false)
        val tabs = page.requireView().findViewById<TabLayout>(R.id.tabLayout_group_name)
        // Waits until both group tabs exist.
        f.waitFor { tabs.tabCount == 2 }
        assertEquals(listOf("長線", "短線"), (0 until 2).map { tabs.getTabAt(it)!!.text.toString() })
        // Waits until both rows show a price and none still shows the "-" placeholder.
        f.waitFor { f.texts(list(page), R.id.price_textView).let { it.size == 2 && "-" !in it } }
        assertEquals(listOf("2330", "2317"), f.texts(list(page), R.id.code_textView))
        // Each price must lie within 1.0 of its series' last close, with the code as the failure
        // message.
        f.texts(list(page), R.id.price_textView).zip(listOf("2330", "2317")).forEach { (price, code) ->
            assertEquals(code, Market.series(code)!!.lastBar.close, price.toDouble(), 1.0)
        }
        tabs.getTabAt(1)!!.select()
        // Selecting the second tab swaps the list to that group's single stock.
        f.waitFor { f.texts(list(page), R.id.code_textView) == listOf("2603") }
    }

    /** An empty group shows the empty label, which opens the stock search to add one. */
    @Test
    fun anEmptyGroupOffersTheSearch() {
        // A single group with no stocks, so the page shows its empty label.
        val label = tab3(paid = false, "自選1" to emptyList()).requireView().findViewById<View>(R.id.label_group_empty_main)
        f.waitFor { label.visibility == View.VISIBLE }
        f.tap(label)
        // The label starts SearchActivity for a result.
        assertEquals(SearchActivity::class.java.name, shadowOf(f.main.get()).nextStartedActivityForResult.intent.component!!.className)
    }

    /** A member without the pro version gets the VIP dialog and stays on price/volume. */
    @Test
    fun chipTabsAskNonProMembersToUpgrade() {
        val page = tab3(paid = false)
        f.tap(page.requireView().findViewById<RadioButton>(R.id.price_radioButton))
        // A free member's chip tap raises a dialog containing the vip_user_only text.
        assertTrue(f.texts(ShadowDialog.getLatestDialog().window!!.decorView).contains(f.app.getString(R.string.vip_user_only)))
        // The price/volume button stays checked, so the page did not switch.
        assertTrue(page.requireView().findViewById<RadioButton>(R.id.out_radioButton).isChecked)
    }

    /** A pro member sees the group's stocks by chip focus, institutional and fundamentals. */
    @Test
    fun proMembersSeeTheGroupByChip() {
        val page = tab3(paid = true)
        // Both stocks must be listed before the chip buttons are tried.
        f.waitFor { f.texts(list(page), R.id.code_textView).size == 2 }
        for (id in listOf(R.id.price_radioButton, R.id.radio_2, R.id.radio_3)) {
            f.tap(page.requireView().findViewById<RadioButton>(id))
            assertTrue(page.requireView().findViewById<RadioButton>(id).isChecked)
            // Each chip page lists the group's codes in the group's order under its own code view
            // id.
            f.waitFor { f.texts(list(page), R.id.code) == listOf("2330", "2317") }
        }
    }

    /** On the net-buy/sell and fundamentals pages, one tap on a monitored stock's monitor icon opens the monitor tab. */
    @Test
    fun oneTapOnAMonitoredStocksIconOpensTheMonitorTab() {
        val page = tab3(paid = true, "長線" to listOf("2330"))
        // Locked on the server's members because the server reads them on its own threads.
        synchronized(f.server.members) { f.member.monitors.add(MonitorRecord(101, 1, "2330", mapOf("operator" to "0", "dealPrice" to "600"))) }
        var listed = false
        // One fetch of the monitors; the flag is set on its first emission so the test can wait
        // for it.
        BoringChanService.getInstance().getMonitors().take(1).subscribe { listed = true }
        f.waitFor { listed }
        val bottomBar = f.find(MainFragment::class.java).requireView().findViewById<BottomBar>(R.id.bottomBar)
        for (id in listOf(R.id.radio_3, R.id.radio_2)) {
            f.tap(page.requireView().findViewById<RadioButton>(id))
            // Re-found on each call because rows can be rebound between lookups.
            fun icon() = f.rows(list(page)).firstOrNull()?.findViewById<ImageView>(R.id.imgV_chip_status)
            // The icon's tag holds the drawable resource of the in-monitor state.
            f.waitFor { icon()?.tag == R.drawable.icon_in_monitor }
            f.tap(icon())
            assertEquals(MainFragment.Tab.MONITOR.ordinal, bottomBar.currentItem)
            // Item 3 returns to the groups page for the next loop pass.
            f.tap(bottomBar.getItem(3))
        }
    }
}
