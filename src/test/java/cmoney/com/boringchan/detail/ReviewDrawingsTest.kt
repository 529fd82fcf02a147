/*
 * Saves two drawings for 2330 and lists them from the page's review pop-up. It opens the first in
 * ReviewImageActivity, checks its share intent and deletes it. It then reopens the stock to see
 * only the other drawing listed. The content uri stored in SharedPreferenceManager links the
 * steps: after the delete, a query on it must return no rows and the next list must leave it out.
 */
package cmoney.com.boringchan.detail

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.WindowManagerGlobal
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cmoney.com.boringchan.R
import cmoney.com.boringchan.utility.SharedPreferenceManager
import cmoney.com.boringchan.view.group_stocks.new_.FragmentBaseActivity
import cmoney.com.boringchan.view.stock_detail.editImage.ReviewImageActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The stock's saved drawings listed from its detail page, one opened, shared and deleted. */
@RunWith(RobolectricTestRunner::class)
class ReviewDrawingsTest {
    private val f = DetailFixture()

    @Before
    fun setUp() = f.start()

    @After
    fun tearDown() = f.stop()

    @Test
    fun aSavedDrawingIsListedOpenedSharedAndDeleted() {
        val page = f.openDrawingEditor("2330")
        f.saveDrawing(page, "2330", "breakout")
        f.saveDrawing(page, "2330", "support")
        // Quitting the editor returns to the page, where the review check box then shows.
        f.tap(page.findViewById<TextView>(R.id.quit_edit_textView))

        val list = openReview(page)
        // The media store names each file with its type's extension, as a phone's does
        assertEquals(listOf("breakout.png", "support.png"), titles(list))

        f.tap(list.getChildAt(0))
        // The tap only records an intent, so ReviewImageActivity is built from the page's next
        // started intent.
        val review = Robolectric.buildActivity(ReviewImageActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()
        assertEquals("breakout.png", review.findViewById<TextView>(R.id.review_image_name_textView).text.toString())
        // Stored entry 0 is compared as the drawing opened from the list's first row, "breakout".
        val uri = Uri.parse(SharedPreferenceManager.instance.getTypedUriByStockId("2330")[0].uriString)

        f.tap(review.findViewById<TextView>(R.id.review_share_textView))
        // The share tap starts a chooser wrapping an ACTION_SEND, whose stream must be the stored
        // uri.
        val chooser = shadowOf(review).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(uri, send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))

        f.tap(review.findViewById<TextView>(R.id.review_delete_textView))
        // Delete asks for confirmation first; confirming must finish the review activity.
        f.tap(ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.on_back_pressed_confirm_textView))
        assertTrue(review.isFinishing)
        // The `!!` requires the query to return a cursor; it must hold zero rows.
        assertEquals(0, f.app.contentResolver.query(uri, null, null, null, null)!!.use { it.count })

        // The stock opened again lists the drawing left; the deleted one's stored uri is left out
        f.tap(page.findViewById<View>(R.id.imageButton_back))
        assertTrue(page.isFinishing)
        // Opening the stock again builds a new activity, and the fixture's controller now holds
        // that one.
        assertEquals(listOf("support.png"), titles(openReview(f.open("2330", listOf("2330")))))
    }

    /** Taps the page's review check box; the list of the pop-up it opens. */
    private fun openReview(page: FragmentBaseActivity): RecyclerView {
        // The check box is tapped only once it is visible.
        f.waitFor { page.findViewById<CheckBox>(R.id.review_edit_image_checkBox).visibility == View.VISIBLE }
        f.tap(page.findViewById<CheckBox>(R.id.review_edit_image_checkBox))
        val global = WindowManagerGlobal.getInstance()
        // The pop-up sits in its own window, not in the activity's view tree. So every shown root
        // view is searched for the list, and the last match is taken.
        val list = global.viewRootNames.map { global.getRootView(it) }.filter { it.isShown }
            .mapNotNull { it.findViewById<RecyclerView>(R.id.review_picture_window_recyclerView) }.last()
        // Waits until every adapter item has a child view, so titles reads all rows.
        f.waitFor { list.adapter!!.itemCount > 0 && list.childCount == list.adapter!!.itemCount }
        return list
    }

    private fun titles(list: RecyclerView) =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.picture_title_textView).text.toString() }
}
