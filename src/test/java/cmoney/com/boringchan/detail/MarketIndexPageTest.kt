/*
 * Opens the TWA00 page with no list and waits for the price text and MarboView's trend data,
 * comparing both with Market's series. It then taps the day K tab and checks the newest K-line
 * row's date and close.
 */
package cmoney.com.boringchan.detail

import android.widget.RadioButton
import android.widget.TextView
import cmoney.com.boringchan.R
import com.google.gson.JsonParser
import com.mdbs.marbo.MarboView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.Market

/** The TAIEX page from a search result: its quote and intraday trend, then its day K-line. */
@RunWith(RobolectricTestRunner::class)
class MarketIndexPageTest {
    private val f = DetailFixture()

    @Before
    fun setUp() = f.start()

    @After
    fun tearDown() = f.stop()

    @Test
    fun taiexQuoteTrendAndDayK() {
        val page = f.open("TWA00")
        val s = Market.series("TWA00")!!
        val price = page.findViewById<TextView>(R.id.price_textView)
        // The price text only parses as a number once the quote has arrived, so the wait ends on
        // that.
        f.waitFor { price.text.toString().toDoubleOrNull() != null }
        // The 0.005 delta allows for the displayed text rounding to two decimals.
        assertEquals(s.lastBar.close, price.text.toString().toDouble(), 0.005)
        f.waitFor { MarboView.GetSingleton()?.trendData?.isNotEmpty() == true }
        // The last trendData entry is the newest one loaded.
        val trend = JsonParser.parseString(MarboView.GetSingleton()!!.trendData.last()).asJsonObject
        assertEquals(s.prevClose, trend["RefPrice"].asDouble, 0.005)
        // The per-minute bars: the deal value in 億, not lots read as an amount (every bar 0)
        assertTrue(trend["ChartData"].asJsonArray.any { it.asJsonObject["Volumn"].asLong > 0 })

        f.tap(page.findViewById<RadioButton>(R.id.day_k_radioButton))
        f.waitFor { MarboView.GetSingleton()!!.chartData.isNotEmpty() }
        val newest = JsonParser.parseString(MarboView.GetSingleton()!!.chartData.first()).asJsonObject
            .getAsJsonArray("Data")[0].asJsonArray.map { it.asString }
        assertEquals(Market.ymd(Market.last), newest[0])
        assertEquals(Market.fmt(s.lastBar.close), newest[4])
    }
}
