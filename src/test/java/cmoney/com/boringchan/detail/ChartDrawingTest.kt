/*
 * Opens the K-line drawing editor for 2330 and saves a drawing by name through the save dialog.
 * saveDrawing already waits until the stock's stored drawings grow by one, so the test only checks
 * the confirmation toast and that the dialog has closed.
 */
package cmoney.com.boringchan.detail

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Draw on the stock's K-line chart and save the drawing, kept for the stock. */
@RunWith(RobolectricTestRunner::class)
class ChartDrawingTest {
    private val f = DetailFixture()

    @Before
    fun setUp() = f.start()

    @After
    fun tearDown() = f.stop()

    @Test
    fun aDrawingOfTheKLineIsSavedForTheStock() {
        val page = f.openDrawingEditor("2330")
        val dialog = f.saveDrawing(page, "2330", "breakout")
        assertEquals("股票代號2330 畫線儲存完成", ShadowToast.getTextOfLatestToast())
        assertTrue(!dialog.isShowing)
    }
}
