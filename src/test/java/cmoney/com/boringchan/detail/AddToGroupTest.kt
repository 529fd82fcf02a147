/*
 * Checks that choosing a group in the detail page's add-to-group dialog stores the shown stock in
 * that group on the server and marks the page's group button. The test first changes the member's
 * first group directly on the server, which leaves the app's cached copy behind. It then walks the
 * dialog and waits for both the server and the button to show the choice.
 */
package cmoney.com.boringchan.detail

import android.content.DialogInterface
import android.widget.ImageButton
import android.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import cmoney.com.boringchan.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Add the stock shown to one of my groups from its detail page. */
@RunWith(RobolectricTestRunner::class)
class AddToGroupTest {
    private val f = DetailFixture()

    @Before
    fun setUp() = f.start()

    @After
    fun tearDown() = f.stop()

    @Test
    fun theStockGoesIntoTheChosenGroup() {
        val page = f.open("2330", listOf("2330"))
        // The search page's "+" saves 2317 on the server and leaves the app's group cache old
        synchronized(f.server.members) { f.member.groups[0].items.add("2317") }
        val button = page.findViewById<ImageButton>(R.id.imageButton_groupStock)
        f.tap(button)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val groups = dialog.findViewById<RecyclerView>(R.id.add_stock_choose_recyclerView)
        assertEquals(f.member.groups.size, groups.adapter!!.itemCount)
        // The dialog's list is measured and laid out at a full-screen size by hand, so that
        // position 0 has a view holder to tap.
        groups.measure(0, 0)
        groups.layout(0, 0, 1080, 1920)
        f.tap(groups.findViewHolderForAdapterPosition(0)!!.itemView)
        f.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE))

        // The server's member data is read under its own lock, the same one the edit above took.
        f.waitFor { synchronized(f.server.members) { "2330" in f.member.groups[0].items } }
        f.waitFor { button.isActivated }
        // Only the chosen first group may gain the stock; every other group must still lack it.
        assertTrue(f.member.groups.drop(1).none { "2330" in it.items })
        assertTrue("the stock added before is kept", "2317" in f.member.groups[0].items)
    }
}
