/*
 * Checks that the screening conditions set on the long and short filter pages change the pick
 * lists behind them. Each test starts PicksFixture, opens MainActivity, waits for a filled pick
 * list, changes a control on a filter page and saves with right_button. It then waits until the
 * filter page is removed before comparing rows, because the list reloads only after the save. The
 * expected rows are worked out from StandInData and PicksFixture.picked rather than hard-coded.
 */
package cmoney.com.boringchan.picks

import android.liqi.com.library.cmoney.client.service.UserService
import android.view.View
import android.widget.Spinner
import cmoney.com.boringchan.R
import cmoney.com.boringchan.network.GroupStockService
import cmoney.com.boringchan.view.MainFragment
import cmoney.com.boringchan.view.custom.BottomBar
import cmoney.com.boringchan.view.custom.ConditionSwitchView
import cmoney.com.boringchan.view.longs.ChooseLongMainFragment
import cmoney.com.boringchan.view.longs.LongConditionsFilterFragment
import cmoney.com.boringchan.view.longs.LongPriceVolumeFragment
import cmoney.com.boringchan.view.shorts.ChooseShortMainFragment
import cmoney.com.boringchan.view.shorts.ShortConditionsFilterFragment
import cmoney.com.boringchan.view.shorts.ShortPriceVolumeFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import server.StandInData

/** The screening conditions, set on their pages and followed by the pick lists. */
@RunWith(RobolectricTestRunner::class)
class PicksConditionsTest {
    private val f = PicksFixture()

    @Before
    fun setUp() = f.start()

    @After
    fun tearDown() = f.stop()

    /**
     * Throws when the code is not among the listed stocks, so every row code must be a known
     * stock.
     */
    private fun stock(code: String) = StandInData.stocks.first { it.code == code }

    /** "has futures" on the long conditions page leaves the long picks that have stock futures. */
    @Test
    fun longConditionsFilterTheLongPicks() {
        f.openMain()
        val page = f.find(LongPriceVolumeFragment::class.java)
        f.waitFor { f.rowTexts(page, "code_textView").isNotEmpty() }
        // The unfiltered rows are captured first, because the expected list is that snapshot
        // narrowed down.
        val before = f.rowTexts(page, "code_textView")

        f.tap(f.view(f.find(ChooseLongMainFragment::class.java), "container_filters"))
        val filter = f.find(LongConditionsFilterFragment::class.java)
        // The switch is set through its checked property rather than by a tap, and is read when
        // the page saves.
        f.view<ConditionSwitchView>(filter, "has_future_switch").checked = true
        f.tap(f.view(filter, "right_button"))
        // The wait ends whether the pop is still running or already finished within the same
        // settle.
        f.waitFor { filter.isRemoving || !filter.isAdded }

        // Only stocks whose future flag is set are expected; comparing as sets ignores any
        // reordering by the reload.
        val expected = before.filter { stock(it).future }
        f.waitFor { f.rowTexts(page, "code_textView").toSet() == expected.toSet() }
    }

    /** The scope "one of my groups" leaves the long picks of that group, and none when it holds none. */
    @Test
    fun longScopeOfAGroupKeepsItsPicks() {
        f.openMain()
        val page = f.find(LongPriceVolumeFragment::class.java)
        f.waitFor { f.rowTexts(page, "code_textView").isNotEmpty() }
        val pick = f.rowTexts(page, "code_textView").first()
        // other is the first non-index stock that the server never lists as a long pick, so a
        // scope holding only it must empty the list.
        val other = StandInData.stocks.first { it.code !in PicksFixture.picked(bull = true) && !it.isIndex }.code
        fun scopeFirstGroupWith(code: String) {
            // The code is added to custom group 1 through the app's group service, and the test
            // waits until the first custom group holds it, so the scope the filter saves already
            // includes it.
            GroupStockService.instance.addingSingleTargetToTargetGroup(code, 1)
            f.waitFor { GroupStockService.instance.allCustomGroup.first().itemList.contains(code) }
            f.tap(f.view(f.find(ChooseLongMainFragment::class.java), "container_filters"))
            val filter = f.find(LongConditionsFilterFragment::class.java)
            // The spinner sits inside monitor_target_selector; settling lets its selection
            // listener run before the save reads it.
            f.view<View>(filter, "monitor_target_selector").findViewById<Spinner>(R.id.spinner_name).setSelection(3)
            f.settle()
            f.tap(f.view(filter, "right_button"))
            f.waitFor { filter.isRemoving || !filter.isAdded }
            f.settle()
        }

        // The first pass leaves only other in the group, and no rows; the second adds pick as
        // well, and since only pick is a long pick, it alone remains.
        scopeFirstGroupWith(other)
        assertEquals(emptyList<String>(), f.rowTexts(page, "code_textView"))
        scopeFirstGroupWith(pick)
        f.waitFor { f.rowTexts(page, "code_textView") == listOf(pick) }
        assertEquals(listOf(pick), f.rowTexts(page, "code_textView"))
    }

    /** The short conditions page's scope "day-trade stocks" leaves the short picks that can be day-traded. */
    @Test
    fun shortConditionsScopeTheShortPicks() {
        f.openMain()
        // Bottom bar item 1 switches to the short side, whose price-volume page is then waited on.
        f.tap(f.find(MainFragment::class.java).requireView().findViewById<BottomBar>(R.id.bottomBar).getItem(1))
        val page = f.find(ShortPriceVolumeFragment::class.java)
        f.waitFor { f.rowTexts(page, "code_textView").isNotEmpty() }

        f.tap(f.view(f.find(ChooseShortMainFragment::class.java), "container_filters"))
        val filter = f.find(ShortConditionsFilterFragment::class.java)
        f.view<Spinner>(filter, "spinner_name").setSelection(2)
        f.settle()
        f.tap(f.view(filter, "right_button"))
        f.waitFor { filter.isRemoving || !filter.isAdded }

        // The wait needs a non-empty list in which every code is day-tradable, so an empty list
        // cannot pass.
        f.waitFor { f.rowTexts(page, "code_textView").let { codes -> codes.isNotEmpty() && codes.all { stock(it).dayTrade } } }
        assertTrue(PicksFixture.picked(bull = false).containsAll(f.rowTexts(page, "code_textView")))
    }

    /** A save the server refuses (the session's token revoked) keeps the page open with its toast. */
    @Test
    fun refusedSaveKeepsTheConditionsPage() {
        f.openMain()
        f.tap(f.view(f.find(ChooseLongMainFragment::class.java), "container_filters"))
        val filter = f.find(LongConditionsFilterFragment::class.java)
        // Revoking the session's token makes the save fail on the server; the lock guards the
        // member table, which the server's request threads also use.
        synchronized(f.server.members) { f.server.members.revoke(UserService.instance.authToken) }
        f.view<ConditionSwitchView>(filter, "has_warrant_switch").checked = true
        f.tap(f.view(filter, "right_button"))
        // Any toast counts as the refusal; the page must then still be added and not being
        // removed.
        f.waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertTrue(filter.isAdded && !filter.isRemoving)
    }
}
