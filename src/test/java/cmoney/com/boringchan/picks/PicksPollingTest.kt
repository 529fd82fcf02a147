/*
 * Checks that the long screening-status poll runs only while the first bottom-bar tab shows. After
 * the main screen fills its long list, the test switches to tab 1 and clears the statuses, and
 * they must stay empty over several settle passes. Going back to tab 0 must refill them with the
 * bull picks and set the all-status code back to Market.version. A second case revokes the
 * member's token before going back, so the poll is refused and both the list and the code stay
 * cleared. One fixture is started before each test and stopped after it.
 */
package cmoney.com.boringchan.picks

import android.liqi.com.library.cmoney.client.service.UserService
import cmoney.com.boringchan.R
import cmoney.com.boringchan.network.BoringChanService
import cmoney.com.boringchan.service.SymbolFilterStatusTable
import cmoney.com.boringchan.view.MainFragment
import cmoney.com.boringchan.view.custom.BottomBar
import cmoney.com.boringchan.view.longs.LongPriceVolumeFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.Market

/** The screening-status polling runs while a pick tab shows, and ends when hidden or refused. */
@RunWith(RobolectricTestRunner::class)
class PicksPollingTest {
    private val f = PicksFixture()

    @Before
    fun setUp() = f.start()

    @After
    fun tearDown() = f.stop()

    private val longStatus get() = BoringChanService.instance.longConditionsStatus
    /**
     * Taps the i-th item of the main fragment's bottom bar, so the tab numbers follow BottomBar's
     * item order, with 0 as the long picks tab.
     */
    private fun tab(i: Int) = f.tap(f.find(MainFragment::class.java).requireView().findViewById<BottomBar>(R.id.bottomBar).getItem(i))

    /** Forgets the long statuses, so the next poll asks for all of them again. */
    private fun forgetLong() {
        longStatus.onNext(arrayListOf())
        // Zeroing the code matters as much as emptying the list, because the refused case checks
        // that the code stays 0 when no poll succeeds.
        SymbolFilterStatusTable.instance.longAllStatusCode = 0
    }

    @Test
    fun longStatusesArePolledWhileTabZeroShowsOnly() {
        f.openMain()
        f.waitFor { f.rowTexts(f.find(LongPriceVolumeFragment::class.java), "code_textView").isNotEmpty() }
        assertEquals(Market.version, SymbolFilterStatusTable.instance.longAllStatusCode)

        tab(1)
        forgetLong()
        // Five settle passes give any running poll time to refill the list, and none should while
        // tab 1 shows.
        repeat(5) { f.settle() }
        assertTrue("polled while hidden", longStatus.value!!.isEmpty())

        tab(0)
        f.waitFor { longStatus.value!!.map { it.code }.toSet() == PicksFixture.picked(bull = true) }
        assertEquals(Market.version, SymbolFilterStatusTable.instance.longAllStatusCode)
    }

    @Test
    fun refusedPollEndsWithoutStatuses() {
        f.openMain()
        f.waitFor { f.rowTexts(f.find(LongPriceVolumeFragment::class.java), "code_textView").isNotEmpty() }
        tab(1)
        forgetLong()
        // Revokes the token the app holds while holding the members' lock, so the poll that tab(0)
        // starts is refused by the server.
        synchronized(f.server.members) { f.server.members.revoke(UserService.instance.authToken) }
        tab(0)
        repeat(10) { f.settle() }
        assertTrue(longStatus.value!!.isEmpty())
        assertEquals(0, SymbolFilterStatusTable.instance.longAllStatusCode)
    }
}
