package cmoney.com.boringchan.detail

import android.Manifest
import android.widget.EditText
import android.widget.TextView
import cmoney.com.boringchan.R
import cmoney.com.boringchan.utility.SharedPreferenceManager
import cmoney.com.boringchan.view.stock_detail.editImage.ImageEditorFragment
import com.mdbs.marbo.MarboView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Job 28: draw on the stock's K-line chart and save the drawing, kept for the stock. */
@RunWith(RobolectricTestRunner::class)
class ChartDrawingTest {
    private val f = DetailFixture()

    @Before
    fun setUp() = f.start()

    @After
    fun tearDown() = f.stop()

    @Test
    fun aDrawingOfTheKLineIsSavedForTheStock() {
        shadowOf(f.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val page = f.open("2330", listOf("2330"))
        f.waitFor { MarboView.GetSingleton()?.chartData?.isNotEmpty() == true }
        f.tap(page.findViewById<TextView>(R.id.go_to_draw_textView))
        f.waitFor { page.supportFragmentManager.findFragmentByTag("SearchImageEditor") is ImageEditorFragment }
        f.settle()

        f.tap(page.findViewById<TextView>(R.id.save_edit_textView))
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.on_save_filename_editText).setText("breakout")
        f.tap(dialog.findViewById<TextView>(R.id.on_save_confirm_textView))
        f.waitFor { SharedPreferenceManager.instance.getTypedUriByStockId(stockId = "2330").isNotEmpty() }
        assertEquals("股票代號2330 畫線儲存完成", ShadowToast.getTextOfLatestToast())
        assertTrue(!dialog.isShowing)
    }
}
