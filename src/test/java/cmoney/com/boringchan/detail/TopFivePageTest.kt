/*
 * Opens 2330's five-level tab and compares the five bid and ask prices with Market's levels(). It
 * then counts the deal list's rows, which hold the first page of deals plus one blank row.
 */
package cmoney.com.boringchan.detail

import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cmoney.com.boringchan.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.Market

/** The five-level book and the tick-by-tick deals of the stock on the detail page. */
@RunWith(RobolectricTestRunner::class)
class TopFivePageTest {
    private val f = DetailFixture()

    @Before
    fun setUp() = f.start()

    @After
    fun tearDown() = f.stop()

    @Test
    fun fiveLevelsAndDealsOfTheStock() {
        val page = f.open("2330", listOf("2330"))
        f.tap(page.findViewById<RadioButton>(R.id.radio_topFive))
        val s = Market.series("2330")!!
        // Each level is a pair whose first value is the price.
        val (bids, asks) = s.levels()
        val deals = page.findViewById<RecyclerView>(R.id.deal_content_recyclerView)
        // n picks one of the five level views, 0 to 4, and id picks the bid or the ask price
        // inside it.
        fun level(n: Int, id: Int) = page.findViewById<View>(
            listOf(R.id.bid_ask_price_quantity_1, R.id.bid_ask_price_quantity_2, R.id.bid_ask_price_quantity_3,
                R.id.bid_ask_price_quantity_4, R.id.bid_ask_price_quantity_5)[n]
        ).findViewById<TextView>(id).text.toString()
        // Requires more than one deal item, so at least one real deal is listed besides the blank
        // row.
        f.waitFor { level(0, R.id.tv_bidPri).toDoubleOrNull() != null && (deals.adapter?.itemCount ?: 0) > 1 }
        for (n in 0 until 5) {
            assertEquals(bids[n].first, level(n, R.id.tv_bidPri).toDouble(), 0.005)
            assertEquals(asks[n].first, level(n, R.id.tv_askPri).toDouble(), 0.005)
        }
        // The first page of deals (50, newest first) and the blank row after them
        assertEquals(minOf(50, s.deals.size) + 1, deals.adapter!!.itemCount)
    }
}
