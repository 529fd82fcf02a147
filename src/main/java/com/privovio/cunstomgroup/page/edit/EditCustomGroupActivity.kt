/*
 * Runs the custom-group editing screen. It reads the member credentials, list position, stock
 * source type and parcelable helper objects from the launching intent, then styles the toolbar and
 * tabs and switches between two fragments as the tabs are selected. createIntent writes the extras
 * that onCreate reads back, and the lazy view model is built from apiParam and stockSourceType, so
 * it must first be touched only after onCreate has set them. As ITransferEntry, the activity
 * forwards stock transfers to the view model and exposes its group data. On back it reports
 * RESULT_OK when the view model flags a change.
 */
package com.privovio.cunstomgroup.page.edit

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.privovio.android_analytics.logEvent
import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.cunstomgroup.R
import com.privovio.cunstomgroup.ext.closeKeyBoard
import com.privovio.cunstomgroup.logevent.edit.EditCustomGroup
import com.privovio.cunstomgroup.model.group.CustomGroupData
import com.privovio.cunstomgroup.model.search.room.StockSourceType
import com.privovio.cunstomgroup.page.transterdialog.ITransferEntry
import com.privovio.cunstomgroup.page.transterdialog.TransferEntryDialogFragment
import com.privovio.cunstomgroup.stylesetting.edit.EditCustomGroupViewStyle
import com.privovio.cunstomgroup.viewmodel.CustomGroupOperationViewModel
import com.google.android.material.tabs.TabLayout

import kotlinx.android.synthetic.main.activity_edit_custom_group.*

import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class EditCustomGroupActivity : AppCompatActivity(), ITransferEntry {

    /**
     * These extra keys are shared by createIntent and onCreate, so renaming one side alone makes
     * onCreate fall back to defaults or throw.
     */
    companion object {
        private const val ARG_APP_ID = "arg_appId"
        private const val ARG_GUID = "arg_guid"
        private const val ARG_AUTH_TOKEN = "arg_authToken"
        private const val ARG_POSITION = "arg_position"
        private const val ARG_GO_TO_SEARCH_STOCK = "arg_go_to_search_stock"
        private const val ARG_STOCK_SOURCE_TYPE = "arg_stock_source_type"
        private const val ARG_I_TRANSFER = "arg_i_can_transfer"
        private const val ARG_EDIT_VIEW_STYLE = "arg_edit_view_style"

        /**
         * create intent object
         */
        @JvmStatic
        @JvmOverloads
        fun createIntent(
            context: Context,
            apiParam: MemberApiParam,
            position: Int = -1,
            sourceType: StockSourceType,
            iSearchStock: ISearchStock = GoToSearchStock(),
            editViewStyle: EditCustomGroupViewStyle = EditCustomGroupViewStyle(),
            iTransfer: ITransferStock = TransferEntryDialogFragment.Factory()
        ): Intent {
            // The source type is stored by enum name so onCreate can rebuild it with valueOf,
            // while the helper objects and the style go in as parcelables.
            return Intent(context, EditCustomGroupActivity::class.java).apply {
                putExtra(ARG_APP_ID, apiParam.appId)
                putExtra(ARG_AUTH_TOKEN, apiParam.authToken)
                putExtra(ARG_GUID, apiParam.guid)
                putExtra(ARG_POSITION, position)
                putExtra(ARG_STOCK_SOURCE_TYPE, sourceType.name)
                putExtra(ARG_GO_TO_SEARCH_STOCK, iSearchStock)
                putExtra(ARG_EDIT_VIEW_STYLE, editViewStyle)
                putExtra(ARG_I_TRANSFER, iTransfer)
            }
        }
    }

    /**
     * Stays -1 when the caller passes none, and it is only handed on to the stock list fragment.
     */
    private var position = -1
    /**
     * Stays true until the first fragment is shown, so the initial display is not logged as a tab
     * click.
     */
    private var isPageFirstSet = true
    /**
     * TW is used until onCreate reads the intent, and also when the extra is missing.
     */
    private var stockSourceType: StockSourceType = StockSourceType.TW

    private lateinit var apiParam: MemberApiParam
    private lateinit var iSearchStock: ISearchStock
    private lateinit var iTransferStock: ITransferStock
    private lateinit var editCustomGroupViewStyle: EditCustomGroupViewStyle

    /**
     * Koin resolves this lazily on first access, which is the fetch call after the intent block,
     * so the parameters hold the intent values rather than the defaults.
     */
    private val editViewModel: CustomGroupOperationViewModel by viewModel {
        parametersOf(
            apiParam,
            stockSourceType
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_custom_group)
        setSupportActionBar(edit_customGroup_toolbar)
        logEvent(EditCustomGroup.pageIn())
        intent?.let {
            // A missing extra gives appId 0 and empty token and guid strings.
            val intentApiParam = MemberApiParam(
                appId = it.getIntExtra(ARG_APP_ID, 0),
                authToken = it.getStringExtra(ARG_AUTH_TOKEN).orEmpty(),
                guid = it.getStringExtra(ARG_GUID).orEmpty()
            )
            apiParam = intentApiParam
            position = it.getIntExtra(ARG_POSITION, -1)
            // valueOf throws IllegalArgumentException if the stored name matches no constant.
            stockSourceType = StockSourceType.valueOf(
                it.getStringExtra(ARG_STOCK_SOURCE_TYPE)
                    ?: StockSourceType.TW.name
            )
            // The two helper objects are required and fail fast with IllegalArgumentException,
            // while the style below falls back to its default.
            iSearchStock =
                it.getParcelableExtra(ARG_GO_TO_SEARCH_STOCK)
                    ?: throw IllegalArgumentException("No ISearch Stock Implement Object")
            iTransferStock = it.getParcelableExtra(ARG_I_TRANSFER)
                ?: throw IllegalArgumentException("No ITransferStock Implement Object")
            editCustomGroupViewStyle =
                it.getParcelableExtra(ARG_EDIT_VIEW_STYLE) ?: EditCustomGroupViewStyle()
        }

        supportActionBar?.apply {
            // The back icon is tinted with the style colour before it becomes the up indicator; if
            // the drawable is missing, the default indicator stays but up is still enabled.
            ContextCompat.getDrawable(this@EditCustomGroupActivity, R.drawable.ic_back)?.also {
                it.setTint(
                    ContextCompat.getColor(
                        this@EditCustomGroupActivity,
                        editCustomGroupViewStyle.backButtonImageColor
                    )
                )
                setHomeAsUpIndicator(it)
            }
            setDisplayHomeAsUpEnabled(true)
        }
        // An empty title keeps the activity label out of the toolbar.
        title = ""
        initStyle()
        // Both loads start before any fragment is added.
        editViewModel.fetchKeyNameMap()
        editViewModel.fetchCustomGroupFromServer()
        // Tags each tab with the type for its index, so the two tabs get the stock list (0) and
        // the group page (1); any further tab gets a null tag and is ignored by the listener.
        for (i in 0 until edit_customGroup_tabLayout.tabCount) {
            edit_customGroup_tabLayout.getTabAt(i)?.tag =
                EditCustomGroupFragmentType.getType(i)
        }
        // The listener is registered after tagging, so every selection finds its type.
        edit_customGroup_tabLayout.addOnTabSelectedListener(
            EditCustomGroupTabSelectedListener()
        )
        // Shows the first type directly. Because isPageFirstSet is still true, no click event is
        // logged.
        replaceFragmentByType(
            EditCustomGroupFragmentType.getType(0) ?: return
        )
    }

    /**
     * The style holds colour resource ids, so the text and indicator colours are resolved here,
     * while the ripple takes the resource id as it is.
     */
    private fun initStyle() {
        edit_customGroup_tabLayout.apply {
            setTabTextColors(
                ContextCompat.getColor(
                    this@EditCustomGroupActivity,
                    editCustomGroupViewStyle.editToolbarTabLayoutStyle.unselectedTabTextColor
                ),
                ContextCompat.getColor(
                    this@EditCustomGroupActivity,
                    editCustomGroupViewStyle.editToolbarTabLayoutStyle.selectedTabTexColor
                )
            )
            setTabRippleColorResource(
                editCustomGroupViewStyle.editToolbarTabLayoutStyle.tabRippleColor
            )
            setSelectedTabIndicatorColor(
                ContextCompat.getColor(
                    this@EditCustomGroupActivity,
                    editCustomGroupViewStyle.editToolbarTabLayoutStyle.tabIndicatorColor
                )
            )
        }
    }

    override fun onBackPressed() {
        //notify data change
        if (editViewModel.isDataChange) {
            setResult(Activity.RESULT_OK)
        }
        super.onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar up arrow goes through onBackPressed so the same result logic applies.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Builds the argument for the chosen type and replaces whatever fragment is in the container.
     */
    private fun replaceFragmentByType(type: EditCustomGroupFragmentType) {
        supportFragmentManager.beginTransaction().apply {
            replace(
                R.id.edit_customGroup_fragment_container_frameLayout,
                type.getFragment(
                    argument = when (type) {
                        is EditCustomGroupStockList -> {
                            // The first call only clears the flag, and later ones log. Example:
                            // launch shows the stock list unlogged, tapping the group tab logs
                            // clickEditGroup, and tapping back logs clickEditStockList.
                            if (isPageFirstSet) {
                                isPageFirstSet = false
                            } else {
                                logEvent(EditCustomGroup.clickEditStockList())
                            }
                            // The stock list gets position and both helper objects, while the
                            // group page below gets only credentials, source type and style.
                            EditStockListArgument(
                                apiParam = apiParam,
                                position = position,
                                stockSourceType = stockSourceType,
                                iSearchStock = iSearchStock,
                                iTransferStock = iTransferStock,
                                editViewStyle = editCustomGroupViewStyle
                            )
                        }
                        is EditCustomGroupGroup -> {
                            if (isPageFirstSet) {
                                isPageFirstSet = false
                            } else {
                                logEvent(EditCustomGroup.clickEditGroup())
                            }
                            EditGroupArgument(
                                apiParam = apiParam,
                                stockSourceType = stockSourceType,
                                editViewStyle = editCustomGroupViewStyle
                            )
                        }
                    }
                )
            )
            // No back-stack entry is added, so back leaves the activity instead of returning to
            // the previous tab.
            commit()
        }
    }

    override fun transferEntryToAnotherGroup(commKey: String, targetDocNo: Int, fromDocNo: Int) {
        // The view model takes the arguments in a different order: from, target, then key.
        editViewModel.transferStockToAnotherGroup(fromDocNo, targetDocNo, commKey)
    }

    override val customGroupData: List<CustomGroupData> get() {
        // Gives an empty list while the view model holds no group data yet.
        return editViewModel.groupData.value ?: emptyList()
    }

    /**
     * Only selection acts, so reselecting the current tab does not rebuild its fragment.
     */
    private inner class EditCustomGroupTabSelectedListener : TabLayout.OnTabSelectedListener {
        override fun onTabReselected(tab: TabLayout.Tab?) {
            /*ignore*/
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {
            /*ignore*/
        }

        override fun onTabSelected(tab: TabLayout.Tab?) {
            tab?.apply {
                // The keyboard is closed before the fragment is switched.
                closeKeyBoard(this@EditCustomGroupActivity)
                // A tab without a type tag is ignored.
                val clickType = tag as? EditCustomGroupFragmentType ?: return
                replaceFragmentByType(clickType)
            }
        }
    }
}
