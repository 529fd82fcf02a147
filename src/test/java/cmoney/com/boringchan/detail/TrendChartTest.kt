/*
 * Opens 3008's trend tab and checks the short-info line, built through the app's format string
 * from StandInData's day-trade, warrant and futures flags. It then waits for the total volume to
 * replace its "-" and compares it with the last bar's volume.
 */
package cmoney.com.boringchan.detail

import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import cmoney.com.boringchan.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.Market
import server.StandInData

/** The intraday trend page of a stock with its day-trade, warrant and futures flags. */
@RunWith(RobolectricTestRunner::class)
class TrendChartTest {
    private val f = DetailFixture()

    @Before
    fun setUp() = f.start()

    @After
    fun tearDown() = f.stop()

    @Test
    fun trendFlagsOfTheStock() {
        // 大立光: warrants, but no stock futures and no day trade
        val info = StandInData.stocks.first { it.code == "3008" }
        val page = f.open(info.code, listOf(info.code))
        f.tap(page.findViewById<RadioButton>(R.id.radio_trend))

        val flags = page.findViewById<TextView>(R.id.tv_shortInfo)
        f.waitFor { flags.text.isNotEmpty() }
        // Returns string y when the flag is on and string n when it is off.
        fun yes(on: Boolean, y: Int, n: Int) = page.getString(if (on) y else n)
        assertEquals(page.getString(R.string.format_target_short_info, yes(info.dayTrade, R.string.can, R.string.can_not),
            yes(info.warrant, R.string.exist, R.string.exist_not), yes(info.future, R.string.exist, R.string.exist_not)), flags.text.toString())

        // 總量: the instant data's total volume
        val total = page.findViewById<View>(R.id.total_volume_titleContentView).findViewById<TextView>(R.id.textView_content)
        // Allows up to 20 seconds instead of the default 10, and ends once the text is no longer
        // "-".
        f.waitFor(20) { total.text.toString() != "-" }
        assertEquals(Market.series(info.code)!!.lastBar.volume.toString(), total.text.toString())
    }
}
