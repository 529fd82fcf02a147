/*
 * Checks the K-line JSON the detail page hands to MarboView against Market's series for 2330. It
 * reads the day rows first, then the sub-chart flag, then the week rows after the week tab. Rows
 * come from the first chartData entry, newest first, and are compared by column index: date at 0,
 * open at 1, close at 4, volume at 6.
 */
package cmoney.com.boringchan.detail

import android.widget.RadioButton
import cmoney.com.boringchan.R
import com.google.gson.JsonParser
import com.mdbs.marbo.MarboView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.Market

/** The day and week K-line the detail page loads into the chart view. */
@RunWith(RobolectricTestRunner::class)
class KLineChartTest {
    private val f = DetailFixture()

    @Before
    fun setUp() = f.start()

    @After
    fun tearDown() = f.stop()

    /** The rows of the K-line history the chart holds (newest first), as loaded with a reset. */
    private fun rows() = JsonParser.parseString(MarboView.GetSingleton()!!.chartData.first()).asJsonObject
        .getAsJsonArray("Data").map { r -> r.asJsonArray.map { it.asString } }

    @Test
    fun dayThenWeekKLineOfTheStock() {
        val page = f.open("2330", listOf("2330"))
        val s = Market.series("2330")!!
        f.waitFor { MarboView.GetSingleton()?.chartData?.isNotEmpty() == true }
        val day = rows()
        // The day JSON is kept so the wait after the week tap can tell when new data has replaced
        // it.
        val dayJson = MarboView.GetSingleton()!!.chartData.first()
        assertEquals(Market.ymd(Market.last), day[0][0])
        assertEquals(Market.fmt(s.plain.last().close), day[0][4])
        assertEquals(Market.ymd(s.plain[s.plain.size - 2].date), day[1][0])
        // The 法人 and 主力 sub-charts' columns: the institutional and the main force's net
        assertEquals(listOf(s.chips.last().institutionalNet, s.chips.last().majorNet).map(Long::toString), day[0].subList(11, 13))
        // 成交量, chosen again after KD, is the volume sub-chart (flag 16)
        f.tap(page.findViewById<RadioButton>(R.id.price_radioButton))
        f.tap(page.findViewById<RadioButton>(R.id.volume_radioButton))
        assertEquals(16, MarboView.GetSingleton()!!.chartTypes and 0x370)

        f.tap(page.findViewById<RadioButton>(R.id.radio_week_k))
        f.waitFor { MarboView.GetSingleton()!!.chartData.firstOrNull().let { it != null && it != dayJson } }
        val week = rows()
        // Finds Monday of the last session's week, since dayOfWeek runs from 1 for Monday to 7 for
        // Sunday; a Thursday (4) steps back 3 days.
        val monday = Market.last.minusDays(Market.last.dayOfWeek.value - 1L)
        // The week row must sum these sessions' volumes and open at the first of them.
        val thisWeek = s.plain.filter { !it.date.isBefore(monday) }
        assertEquals(Market.ymd(Market.last), week[0][0])
        assertEquals(thisWeek.sumOf { it.volume }.toString(), week[0][6])
        assertEquals(Market.fmt(thisWeek.first().open), week[0][1])
    }
}
