package cmoney.com.boringchan.picks

import android.liqi.com.library.finance.service.SymbolService
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import cmoney.com.boringchan.R
import cmoney.com.boringchan.model.BoringChanSymbol
import cmoney.com.boringchan.repositories.DtnoRepository
import cmoney.com.boringchan.utility.MathUtils
import cmoney.com.boringchan.utils.SortingHelper
import cmoney.com.boringchan.view.MainFragment
import cmoney.com.boringchan.view.custom.BottomBar
import cmoney.com.boringchan.view.longs.ChooseLongMainFragment
import cmoney.com.boringchan.view.longs.LongChipFocusFragment
import cmoney.com.boringchan.view.longs.LongPriceVolumeFragment
import cmoney.com.boringchan.view.other.ChooseStockDescriptionFragment
import cmoney.com.boringchan.view.shorts.ChooseShortMainFragment
import cmoney.com.boringchan.view.shorts.ShortChipFocusFragment
import cmoney.com.boringchan.view.shorts.ShortPriceVolumeFragment
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import server.Market
import server.StandInData
import java.net.URI

/** The pick jobs, each from MainActivity as the app opens it after login. */
@RunWith(RobolectricTestRunner::class)
class PicksJobsTest {
    private val f = PicksFixture()

    @Before
    fun setUp() = f.start()

    @After
    fun tearDown() = f.stop()

    private fun longList(): LongPriceVolumeFragment {
        f.openMain()
        return f.find(LongPriceVolumeFragment::class.java).also { page ->
            f.waitFor { f.rowTexts(page, "price_textView").let { it.isNotEmpty() && "-" !in it } }
        }
    }

    /** Tab 0 lists the server's long picks, each with its live quote. */
    @Test
    fun longPicksShowOnTabZeroWithLiveQuotes() {
        assertEquals(true, f.loaded)
        // The post-login load registered the listed stocks, with their day-trade flags
        assertEquals(StandInData.stocks.size, SymbolService.symbols.size)
        assertTrue((SymbolService.getSymbol("2330") as BoringChanSymbol).isDayTradable)
        assertFalse((SymbolService.getSymbol("6182") as BoringChanSymbol).isDayTradable)

        val page = longList()
        val codes = f.rowTexts(page, "code_textView")
        val expected = PicksFixture.picked(bull = true)
        assertTrue("$codes not all of $expected", codes.isNotEmpty() && expected.containsAll(codes))
        f.rowTexts(page, "price_textView").zip(codes).forEach { (price, code) ->
            assertEquals(code, PicksFixture.close(code).toDouble(), price.toDouble(), 1.0)
        }
        // A first run: the names the list asks for (DtNo 4210983) reach the registered symbols and the rows
        val names = codes.map { code -> StandInData.stocks.first { it.code == code }.name }
        f.waitFor { (SymbolService.getSymbol(codes.first()) as BoringChanSymbol).name != null }
        page.requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter!!.notifyDataSetChanged()
        assertEquals(names, f.rowTexts(page, "name_textView"))
    }

    /** Tab 1 lists the server's short picks. */
    @Test
    fun shortPicksShowOnTabOne() {
        f.openMain()
        f.tap(f.find(MainFragment::class.java).requireView().findViewById<BottomBar>(R.id.bottomBar).getItem(1))
        val page = f.find(ShortPriceVolumeFragment::class.java)
        f.waitFor { f.rowTexts(page, "price_textView").let { it.isNotEmpty() && "-" !in it } }
        val codes = f.rowTexts(page, "code_textView")
        assertTrue("$codes not all of the short picks", PicksFixture.picked(bull = false).containsAll(codes))
    }

    /** A radio button checks itself on a tap; its group tells the page. */
    private fun check(button: RadioButton) {
        button.performClick()
        f.settle()
        assertTrue(button.isChecked)
    }

    /** The radio group switches a pick list to its chip-focus page, on both sides. */
    @Test
    fun radioGroupSwitchesToChipFocus() {
        val price = longList()
        val codes = f.rowTexts(price, "code_textView")
        check(f.view<RadioButton>(f.find(ChooseLongMainFragment::class.java), "price_radioButton"))
        val chips = f.find(LongChipFocusFragment::class.java)
        assertFalse(chips.isHidden)
        assertTrue(price.isHidden)
        f.waitFor { f.rowTexts(chips, "code") == codes }
        // The first row's one-day chip concentration: the main force's net over the session's volume, in %
        val stock = Market.series(codes.first())!!
        val concentration = Market.fmt(stock.chips.last().majorNet * 100.0 / stock.bars.last().volume)
        assertEquals(MathUtils.getFloatStringOrHyphen(concentration, 2), f.rowTexts(chips, "near_one_day_textView").first())

        f.tap(f.find(MainFragment::class.java).requireView().findViewById<BottomBar>(R.id.bottomBar).getItem(1))
        check(f.view<RadioButton>(f.find(ChooseShortMainFragment::class.java), "price_radioButton"))
        val shortChips = f.find(ShortChipFocusFragment::class.java)
        assertFalse(shortChips.isHidden)
        assertTrue(f.find(ShortPriceVolumeFragment::class.java).isHidden)
    }

    /** A column header sorts the list by it, a second tap turns the order, and a toast names it. */
    @Test
    fun columnHeaderSortsTheList() {
        val page = longList()
        fun prices() = f.rowTexts(page, "price_textView").map { it.toDouble() }
        f.tap(f.view(page, "close_price_layout"))
        f.waitFor { prices() == prices().sortedDescending() }
        assertEquals(f.app.getString(SortingHelper.SortingMethod.BY_CLOSE_PRICE_DESC.textResId), ShadowToast.getTextOfLatestToast())
        f.tap(f.view(page, "close_price_layout"))
        f.waitFor { prices() == prices().sorted() }
        assertEquals(f.app.getString(SortingHelper.SortingMethod.BY_CLOSE_PRICE_ASC.textResId), ShadowToast.getTextOfLatestToast())

        f.tap(f.view(page, "total_volume_layout"))
        f.waitFor { f.rowTexts(page, "code_textView").let { it.isNotEmpty() && it == it.sortedByDescending { code -> Market.series(code)!!.lastBar.volume } } }

        f.tap(f.view(page, "price_volume_target_layout"))
        f.waitFor { f.rowTexts(page, "code_textView").let { it == it.sorted() } }
    }

    /** A row's chip-status cell opens the pick and chip-status legend. */
    @Test
    fun chipStatusCellOpensTheLegend() {
        val page = longList()
        f.tap(f.rows(page).first().findViewById(R.id.chip_status_layout))
        val legend = f.find(ChooseStockDescriptionFragment::class.java)
        assertEquals(f.app.getString(R.string.choose_stock_description_2),
            f.view<android.widget.TextView>(legend, "tv_choose_stock_description_2").text.toString())
    }

    /** The pick page's ticker shows both indices' change and the market bar their figures. */
    @Test
    fun tickerShowsTheIndices() {
        longList()
        val main = f.find(ChooseLongMainFragment::class.java)
        val taiex = Market.series("TWA00")!!
        val otc = Market.series("TWC00")!!
        f.waitFor { f.texts(f.view(main, "hst_market_info")).any { it.contains("加權 ${Market.fmt(taiex.lastBar.close)}") && it.contains("櫃買") } }
        val change = { s: server.Series -> String.format("%.2f", s.lastBar.close - s.prevClose) }
        f.waitFor(5) { f.texts(f.view(main, "bt_tw_index")).any { it.contains("大盤") && it.contains(change(taiex)) } }
        f.waitFor(5) { f.texts(f.view(main, "bt_tw_index")).any { it.contains("OTC") && it.contains(change(otc)) } }
    }

    /** A previous-day volume fetch that fails (the server down) leaves the day to be asked again, so the next call gets the volumes. */
    @Test
    fun previousDayVolumeIsAskedAgainAfterAFailedFetch() {
        val repository = KoinContextHandler.get().get<DtnoRepository>()
        val port = URI(f.server.baseUrl).port
        f.server.stop()
        assertTrue(runBlocking { repository.getPreviousDayVolume() }.isEmpty())
        f.server.start(port)
        val volumes = runBlocking { repository.getPreviousDayVolume() }
        assertEquals(StandInData.stocks.size, volumes.size)
        assertEquals(Market.series("2330")!!.lastBar.volume, volumes.getValue("2330").volume)
    }
}
