/*
 * Drives SearchActivity with the logged-in member's guid and token. It checks that the first hot
 * search is the StandInData stock with the smallest positive rank, types part of a name and taps
 * the first result. The started intent must target FragmentBaseActivity, and opening it through
 * the fixture must show the chosen stock's code and name in the title.
 */
package cmoney.com.boringchan.detail

import android.liqi.com.library.cmoney.client.service.UserService
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cmoney.com.boringchan.R
import cmoney.com.boringchan.view.group_stocks.new_.FragmentBaseActivity
import cmoney.com.boringchan.view.group_stocks.new_.GoToBoringChanSingleStock
import com.google.android.flexbox.FlexboxLayout
import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.cunstomgroup.model.search.room.StockSourceType
import com.privovio.cunstomgroup.page.search.SearchActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.StandInData

/** Search a stock (hot searches, then by name) and open its detail page from the result. */
@RunWith(RobolectricTestRunner::class)
class SearchStockTest {
    private val f = DetailFixture()

    @Before
    fun setUp() = f.start()

    @After
    fun tearDown() = f.stop()

    @Test
    fun hotSearchesThenAResultOpensTheStockPage() {
        // guid and authToken come from the fixture's login; each `!!` fails the test if either is
        // missing.
        val param = MemberApiParam(9, UserService.instance.guid!!, UserService.instance.authToken!!)
        val intent = SearchActivity.createIntent(f.app, param, stockSourceType = StockSourceType.TW, intentCreator = GoToBoringChanSingleStock())
        val search = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()

        val hot = search.findViewById<FlexboxLayout>(R.id.hot_search_flexboxLayout)
        f.waitFor { hot.childCount > 0 }
        // Only stocks with rank above 0 count as hot, and the `!!` fails if none does.
        assertEquals(StandInData.stocks.filter { it.rank > 0 }.minByOrNull { it.rank }!!.name,
            hot.getChildAt(0).findViewById<TextView>(R.id.hot_search_title_textView).text.toString())

        // Setting the text starts the search as typing would.
        search.findViewById<EditText>(R.id.search_editText).setText("聯發")
        val results = search.findViewById<RecyclerView>(R.id.search_recyclerView)
        f.waitFor { (results.adapter?.itemCount ?: 0) > 0 }
        // The results list is laid out by hand, so position 0 has a view holder to tap.
        results.measure(0, 0)
        results.layout(0, 0, 1080, 1920)
        f.tap(results.findViewHolderForAdapterPosition(0)!!.itemView)

        // The intent is only recorded, not run; f.open builds the page from it.
        val next = shadowOf(f.app).nextStartedActivity
        assertEquals(FragmentBaseActivity::class.java.name, next.component!!.className)
        val page = f.open(next)
        assertEquals("2454聯發科", page.findViewById<TextView>(R.id.title_textView).text.toString())
    }
}
