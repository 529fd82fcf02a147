/*
 * Opens 2317 from a list of three and steps up to the first stock and down to the last. At each
 * step it checks the title, the polled price and that the step button is disabled at its end of
 * the list. The second test opens a stock with no list and expects both buttons disabled.
 */
package cmoney.com.boringchan.detail

import android.widget.ImageButton
import android.widget.TextView
import cmoney.com.boringchan.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.Market

/** A stock's detail page opened from a list, stepping to the previous and next stock of that list. */
@RunWith(RobolectricTestRunner::class)
class StockDetailPageTest {
    private val f = DetailFixture()

    @Before
    fun setUp() = f.start()

    @After
    fun tearDown() = f.stop()

    @Test
    fun detailShowsTheStockAndStepsThroughItsList() {
        val page = f.open("2317", listOf("2330", "2317", "2454"))
        val title = page.findViewById<TextView>(R.id.title_textView)
        val price = page.findViewById<TextView>(R.id.price_textView)
        val up = page.findViewById<ImageButton>(R.id.imageButton_up)
        val down = page.findViewById<ImageButton>(R.id.imageButton_down)
        assertEquals("2317鴻海", title.text.toString())
        // The quote comes from the tick poll: the last session's close
        f.waitFor { price.text.toString().toDoubleOrNull() != null }
        assertEquals(Market.series("2317")!!.lastBar.close, price.text.toString().toDouble(), 0.005)
        // 2317 sits in the middle of its list, so both neighbours exist.
        assertTrue(up.isEnabled && down.isEnabled)

        f.tap(up)
        assertEquals("2330台積電", title.text.toString())
        assertFalse("no stock before the first", up.isEnabled)
        // After a step, the price text can still hold the previous stock's value, so the wait
        // requires 2330's close, not just any number.
        f.waitFor { price.text.toString().toDoubleOrNull()?.let { Math.abs(it - Market.series("2330")!!.lastBar.close) < 0.005 } == true }

        f.tap(down)
        f.tap(down)
        assertEquals("2454聯發科", title.text.toString())
        assertFalse("no stock after the last", down.isEnabled)
        // performClick runs the listener even on a disabled button. The title staying the same
        // shows the page itself refuses to step past the last stock.
        down.performClick()
        assertEquals("2454聯發科", title.text.toString())
    }

    @Test
    fun aStockOutsideItsListOrAloneHasNoNeighbourToStepTo() {
        // No list is passed, so the page has no neighbours at all.
        val page = f.open("2603")
        assertEquals("2603長榮", page.findViewById<TextView>(R.id.title_textView).text.toString())
        assertFalse(page.findViewById<ImageButton>(R.id.imageButton_up).isEnabled)
        assertFalse(page.findViewById<ImageButton>(R.id.imageButton_down).isEnabled)
    }
}
