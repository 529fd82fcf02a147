/*
 * Exercises the custom-group editor end to end. editor() seeds the server with groups, opens tab
 * 3, taps its edit button and builds EditCustomGroupActivity from the intent MainActivity asked to
 * start for a result. Each edit is made through the editor's rows, dialogs and adapters. The test
 * then polls stored(), the server's copy of the groups, until the change lands. The request intent
 * is kept in a field so a test can hand the editor's result back to MainActivity and check that
 * tab 3 redraws.
 */
package cmoney.com.boringchan.group

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import cmoney.com.boringchan.R
import cmoney.com.boringchan.view.group_stocks.GroupStockMainFragment
import com.google.android.material.tabs.TabLayout
import com.privovio.cunstomgroup.page.edit.EditCustomGroupActivity
import com.privovio.cunstomgroup.page.edit.EditCustomGroupGroupFragment
import com.privovio.cunstomgroup.page.edit.EditCustomGroupSingleListPageFragment
import com.privovio.cunstomgroup.page.search.SearchActivity
import com.privovio.cunstomgroup.recyclerview.edit.group.EditGroupAdapter
import com.privovio.cunstomgroup.recyclerview.edit.stocklist.EditStockListAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.Groups

/** Manage my groups and their stocks in EditCustomGroupActivity, opened from tab 3. */
@RunWith(RobolectricTestRunner::class)
class EditGroupsTest {
    private val f = GroupFixture()

    @After
    fun tearDown() = f.stop()

    /**
     * Set by editor(); it is the request MainActivity recorded, needed later to deliver RESULT_OK
     * back to it.
     */
    private lateinit var started: ShadowActivity.IntentForResult

    /** Tab 3's edit button opens the editor for a result, as the app starts it. */
    private fun editor(vararg groups: Pair<String, List<String>> = arrayOf("長線" to listOf("2330", "2317", "2454"), "短線" to listOf("2603"))): EditCustomGroupActivity {
        f.start(false, *groups)
        f.openTab(3)
        f.tap(f.find(GroupStockMainFragment::class.java).requireView().findViewById(R.id.left_button))
        // The started activity is only recorded, so the editor is built from the recorded intent
        // and settled before use.
        started = shadowOf(f.main.get()).nextStartedActivityForResult
        return Robolectric.buildActivity(EditCustomGroupActivity::class.java, started.intent).setup().get().also { f.settle() }
    }

    /**
     * Confirms the latest dialog, which must be an AlertDialog; delete, transfer and the search's
     * add each ask before acting.
     */
    private fun positive() {
        f.tap((ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
    }

    /**
     * Tab 1 of the editor holds the group list. Waiting until the row count matches the server's
     * count keeps later row indexes aligned with stored().
     */
    private fun groupList(edit: EditCustomGroupActivity): RecyclerView {
        edit.findViewById<TabLayout>(R.id.edit_customGroup_tabLayout).getTabAt(1)!!.select()
        f.settle()
        return f.find(EditCustomGroupGroupFragment::class.java, edit.supportFragmentManager).requireView()
            .findViewById<RecyclerView>(R.id.edit_group_recyclerView).also { list -> f.waitFor { f.rows(list).size == f.stored().size } }
    }

    private fun addGroup(edit: EditCustomGroupActivity, list: RecyclerView, name: String) {
        f.tap(edit.findViewById(R.id.add_group_button))
        // The add button appends an editable row at the end, so the last laid-out row is the new
        // group.
        val added = f.rows(list).last()
        added.findViewById<EditText>(R.id.edit_group_name_editText).setText(name)
        f.tap(added.findViewById(R.id.edit_group_name_complete_button))
    }

    /** Add, rename, reorder and delete groups; tab 3 shows the result when the editor closes. */
    @Test
    fun groupsAreAddedRenamedReorderedAndDeleted() {
        val edit = editor()
        val list = groupList(edit)
        addGroup(edit, list, "存股")
        f.waitFor { f.stored().map { it.first } == listOf("長線", "短線", "存股") }

        f.tap(f.rows(list)[0].findViewById(R.id.rename_touch_view))
        f.rows(list)[0].findViewById<EditText>(R.id.edit_group_name_editText).setText("長期")
        f.tap(f.rows(list)[0].findViewById(R.id.edit_group_name_complete_button))
        f.waitFor { f.stored()[0].first == "長期" }

        (list.adapter as EditGroupAdapter).apply { onItemMoved(0, 1); onItemDragOut() }
        // A drag is replayed through the adapter's callbacks, a move of row 0 to 1 followed by the
        // drop. The server must then hold 短線 before 長期.
        f.waitFor { f.stored().map { it.first } == listOf("短線", "長期", "存股") }

        f.tap(f.rows(list)[0].findViewById(R.id.delete_touch_view))
        positive()
        f.waitFor { f.stored().map { it.first } == listOf("長期", "存股") }

        // After the back press, the result is delivered to MainActivity by hand with the saved
        // request intent. Tab 3's group tabs are then polled until they show the two groups left.
        edit.onBackPressed()
        shadowOf(f.main.get()).receiveResult(started.intent, Activity.RESULT_OK, null)
        val tabs = f.find(GroupStockMainFragment::class.java).requireView().findViewById<TabLayout>(R.id.tabLayout_group_name)
        f.waitFor { (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() } == listOf("長期", "存股") }
    }

    /** The server refuses a group past its limit: the editor says adding failed and the groups stay. */
    @Test
    fun aGroupPastTheLimitIsRefused() {
        // Starts with exactly Groups.MAX_GROUPS empty groups named g0, g1 and so on, so the one
        // added is one past the limit.
        val edit = editor(*Array(Groups.MAX_GROUPS) { "g$it" to emptyList<String>() })
        addGroup(edit, groupList(edit), "多一個")
        // Only the end of the toast is compared with the failure string, so any text before it is
        // allowed. The stored count must stay at the limit.
        f.waitFor { ShadowToast.getTextOfLatestToast()?.endsWith(f.app.getString(R.string.custom_group_kit_fail)) == true }
        assertEquals(Groups.MAX_GROUPS, f.stored().size)
    }

    /** Remove, reorder and move a group's stocks, and add one more through the search. */
    @Test
    fun stocksAreRemovedReorderedMovedAndAdded() {
        val edit = editor()
        val list = f.find(EditCustomGroupSingleListPageFragment::class.java, edit.supportFragmentManager).requireView()
            .findViewById<RecyclerView>(R.id.edit_stockList_recyclerView)
        // The first page shows the first group's three stocks, which must be laid out before row
        // indexes are used.
        f.waitFor { f.texts(list, R.id.stock_key_textView) == listOf("2330", "2317", "2454") }

        // Row 1 is 2317, so deleting it leaves 2330 and 2454.
        f.tap(f.rows(list)[1].findViewById(R.id.delete_touch_view))
        positive()
        f.waitFor { f.stored()[0].second == listOf("2330", "2454") }

        (list.adapter as EditStockListAdapter).apply { onItemMoved(0, 1); onItemDragOut() }
        // Swapping rows 0 and 1 of 2330, 2454 must give 2454, 2330 on the server once the drop is
        // reported.
        f.waitFor { f.stored()[0].second == listOf("2454", "2330") }

        // Row 0 is now 2454. Row 1 of the choice list is the group the expected result shows it
        // landing in, 短線, where it is appended after 2603.
        f.tap(f.rows(list)[0].findViewById(R.id.transfer_touch_view))
        val choose = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.transfer_stock_choose_recyclerView)
        f.tap(f.rows(choose)[1])
        positive()
        f.waitFor { f.stored() == listOf("長線" to listOf("2330"), "短線" to listOf("2603", "2454")) }

        f.tap(edit.findViewById(R.id.add_stock_button))
        // The add button starts SearchActivity for a result. The search page is built from that
        // intent so its result can be returned to the editor.
        val toSearch = shadowOf(edit).nextStartedActivityForResult.intent
        val search = Robolectric.buildActivity(SearchActivity::class.java, toSearch).setup().get()
        search.findViewById<EditText>(R.id.search_editText).setText("中鋼")
        val results = search.findViewById<RecyclerView>(R.id.search_recyclerView)
        // The first result row is tapped only once the adapter reports at least one item.
        f.waitFor { (results.adapter?.itemCount ?: 0) > 0 }
        f.tap(f.rows(results)[0].findViewById(R.id.add_stock_touch_view))
        positive() // the group being edited comes chosen
        // The chosen stock is appended to the first group, and the second group must stay as the
        // transfer left it.
        f.waitFor { f.stored()[0].second == listOf("2330", "2002") }
        assertEquals(listOf("2603", "2454"), f.stored()[1].second)
        // Back in the editor, the group's list shows the stock added
        search.onBackPressed()
        // The search page's own result code is passed on to the editor with the intent it sent.
        shadowOf(edit).receiveResult(toSearch, shadowOf(search).resultCode, null)
        f.waitFor { f.texts(list, R.id.stock_key_textView) == listOf("2330", "2002") }
    }
}
