/*
 * Compares the newest row of each chip tab, and of the revenue tab, with values worked out from
 * Market's series for 2330. Each test opens the page, then newestRow taps a tab's radio button and
 * finds that tab's fragment among the nested fragments. It waits for the fragment's RecyclerView
 * to fill and reads the named TextViews of row 0.
 */
package cmoney.com.boringchan.detail

import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import cmoney.com.boringchan.R
import cmoney.com.boringchan.view.group_stocks.new_.FragmentBaseActivity
import cmoney.com.boringchan.view.stock_detail.DetailCorporationFragment
import cmoney.com.boringchan.view.stock_detail.DetailIncomeFragment
import cmoney.com.boringchan.view.stock_detail.DetailMajorFragment
import cmoney.com.boringchan.view.stock_detail.MarginFinancingFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.Market

/** The stock page's chip tabs and its monthly revenue, each opened on the trial quota. */
@RunWith(RobolectricTestRunner::class)
class ChipsAndRevenueTest {
    private val f = DetailFixture()
    /**
     * The `!!` fails the test class's construction if Market holds no series for 2330.
     */
    private val stock = Market.series("2330")!!

    @Before
    fun setUp() = f.start()

    @After
    fun tearDown() = f.stop()

    /** Taps the tab and reads the texts of [ids] in the first (newest) row of [tab]'s list. */
    private fun newestRow(page: FragmentBaseActivity, tabId: Int, tab: Class<out Fragment>, vararg ids: String): List<String> {
        f.tap(page.findViewById<RadioButton>(tabId))
        // Walks child fragment managers recursively, so a tab fragment nested inside another
        // fragment is found as well.
        fun all(list: List<Fragment>): List<Fragment> = list + list.flatMap { all(it.childFragmentManager.fragments) }
        // A lambda, so every call repeats the lookup and the wait below sees the list as it is
        // now.
        val list = { all(page.supportFragmentManager.fragments).first { tab.isInstance(it) }.requireView().findViewById<RecyclerView>(R.id.recyclerView) }
        f.waitFor { list().childCount > 0 }
        val row = list().getChildAt(0)
        // The ids are given as resource names and resolved at run time with getIdentifier.
        return ids.map { row.findViewById<TextView>(page.resources.getIdentifier(it, "id", page.packageName)).text.toString() }
    }

    @Test
    fun chipTabsShowTheMainForceTheInstitutionsAndTheMargin() {
        val page = f.open("2330", listOf("2330"))
        val chips = stock.chips.last()
        assertEquals(listOf(chips.majorNet, chips.institutionalNet).map(Long::toString),
            newestRow(page, R.id.radio_majorBuySell, DetailMajorFragment::class.java, "tv_major", "tv_corporation"))
        assertEquals(listOf(chips.foreignNet, chips.trustNet).map(Long::toString),
            newestRow(page, R.id.radio_institutional, DetailCorporationFragment::class.java, "foreign_textView", "investment_textView"))

        // The change is the newest margin balance minus the one before. For example, balances 1000
        // then 1200 give "200" and "(1200)", and a short of 60 gives 60*100/1200 = 5 through
        // Market.fmt plus "%". The day-trade column must show "-".
        val (before, margin) = stock.margins.takeLast(2)
        assertEquals(listOf("${margin.margin - before.margin}", "(${margin.margin})", Market.fmt(margin.short * 100.0 / margin.margin) + "%", "-"),
            newestRow(page, R.id.radio_coupon, MarginFinancingFragment::class.java,
                "tv_marginTradingChange", "tv_marginTrading", "tv_marginFinancingRatio", "tv_dayTradeRatio"))
    }

    @Test
    fun revenueTabShowsTheLastMonthAndItsGrowth() {
        val page = f.open("2330", listOf("2330"))
        // Each revenue pair's second value is the month's amount. Monthly growth divides the last
        // month by the one before, and yearly growth by the month 12 earlier (index size-13), so
        // at least 13 months are needed. For example, 110 against 100 gives 10%.
        val months = stock.revenue().map { it.second }
        val last = months.last()
        assertEquals(listOf(Market.fmt(last), Market.fmt((last / months[months.size - 2] - 1) * 100) + "%",
            Market.fmt((last / months[months.size - 13] - 1) * 100) + "%"),
            newestRow(page, R.id.radio_revenue, DetailIncomeFragment::class.java, "tv_monthIncome", "tv_monthIncomeChangeRatio", "tv_monthIncomeGrowInYearRatio"))
    }
}
