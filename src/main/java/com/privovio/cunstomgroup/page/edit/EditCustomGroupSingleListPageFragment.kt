/*
 * Shows one custom group's stocks as an editable list. Rows can be dragged to reorder, deleted
 * after a confirmation dialog, or moved to another group through a transfer dialog. The page takes
 * its group by position from the activity-scoped CustomGroupOperationViewModel, builds its first
 * rows from a groupData snapshot, then follows editEntryData for rows and keyNameMap for names.
 * Its settings travel in a bundle that saveBundle writes for both newInstance and
 * onSaveInstanceState, and that initFromBundle reads back in onCreate. User actions return to the
 * ViewModel through OnEditStockListListener.
 */
package com.privovio.cunstomgroup.page.edit

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privovio.android_analytics.AnalyticAdapter
import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.cunstomgroup.R
import com.privovio.cunstomgroup.logevent.edit.EditCustomGroup
import com.privovio.cunstomgroup.model.search.room.StockSourceType
import com.privovio.cunstomgroup.page.transterdialog.TransferEntryDialogFragment
import com.privovio.cunstomgroup.recyclerview.edit.stocklist.EditStockEntry
import com.privovio.cunstomgroup.recyclerview.edit.stocklist.EditStockListAdapter
import com.privovio.cunstomgroup.recyclerview.edit.stocklist.EditStockListItemTouchHelperCallback
import com.privovio.cunstomgroup.stylesetting.edit.EditCustomGroupViewStyle
import com.privovio.cunstomgroup.viewmodel.CustomGroupOperationViewModel
import kotlinx.android.synthetic.main.fragment_edit_custom_group_single_list_page.view.*
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf

private const val ARG_APP_ID = "arg_appId"
private const val ARG_AUTH_TOKEN = "arg_authToken"
private const val ARG_GUID = "arg_guid"
private const val ARG_POSITION = "arg_position"
private const val ARG_STOCK_SOURCE_TYPE = "arg_stock_source_type"
private const val ARG_EDIT_VIEW_STYLE = "arg_edit_view_style"
private const val ARG_I_TRANSFER_STOCK = "arg_i_transfer_stock"


class EditCustomGroupSingleListPageFragment : Fragment() {

    private lateinit var stockListAdapter: EditStockListAdapter

    /**
     * Index of this page's group inside the ViewModel's lists. getInt yields 0 when the key is
     * missing.
     */
    private var position: Int = 0

    private lateinit var apiParam: MemberApiParam

    private lateinit var editViewStyle: EditCustomGroupViewStyle

    private var sourceType: StockSourceType = StockSourceType.TW

    /**
     * Supplies the transfer dialog. Falls back to TransferEntryDialogFragment.Factory when the
     * bundle holds none.
     */
    private lateinit var iTransferStock: ITransferStock

    /**
     * Koin's sharedViewModel takes the instance from the hosting activity, so this page shares
     * state with the other fragments of that activity. The parameters lambda reads apiParam and
     * sourceType, so apiParam must be assigned first.
     */
    private val editViewModel: CustomGroupOperationViewModel by sharedViewModel {
        parametersOf(apiParam, sourceType)
    }

    /**
     * Assigned in onViewCreated and used by OnEditStockListListener.startDrag.
     */
    private lateinit var touchHelper: ItemTouchHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 先從savedInstanceState取回資料, 再以arguments覆蓋
        initFromBundle(savedInstanceState)
        // initFromBundle reassigns every field whenever its bundle is non-null. A present
        // arguments bundle therefore replaces each restored value, except apiParam when guid or
        // authToken is missing.
        initFromBundle(arguments)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_edit_custom_group_single_list_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initStyle()
        requireView().edit_stockList_recyclerView.layoutManager = LinearLayoutManager(requireContext())
        // Takes a one-time snapshot of groupData at this position. If nothing is loaded yet, the
        // adapter starts with docNo 0 and an empty list, and the editEntryData observer fills it
        // later.
        val groupEntry = editViewModel.groupData.value?.get(position)
        // Each stock key is paired with "-" as its second field. Key-name maps reach the adapter
        // later through the keyNameMap observer.
        val editStockEntryList = editViewModel.groupData.value?.get(position)?.stockList?.map {
            EditStockEntry(it, "-")
        }?.toMutableList() ?: mutableListOf()
        stockListAdapter =
            EditStockListAdapter(groupEntry?.docNo ?: 0, editStockEntryList, OnEditStockListListener(), editViewStyle.editStockCellStyle)
        val dividerItemDecoration = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        val drawable = ContextCompat.getDrawable(
            requireContext(),
            R.drawable.shape_edit_stocklist_itemdecoration
        )
        // A null drawable leaves the default divider. A drawable that is not a GradientDrawable is
        // used as loaded, without recolouring.
        if (drawable != null) {
            (drawable as? GradientDrawable)?.setColor(ContextCompat.getColor(requireContext(),editViewStyle.editStockCellStyle.divideLineColor))
            dividerItemDecoration.setDrawable(drawable)
        }
        requireView().edit_stockList_recyclerView.addItemDecoration(dividerItemDecoration)

        requireView().edit_stockList_recyclerView.adapter = stockListAdapter
        // Up and down drags only; 0 turns swiping off.
        val callback =
            EditStockListItemTouchHelperCallback(
                ItemTouchHelper.UP or ItemTouchHelper.DOWN,
                0,
                stockListAdapter,
                editViewStyle.editStockCellStyle
            )
        touchHelper = ItemTouchHelper(callback)
        // Attaching lets startDrag calls from the listener move rows in this RecyclerView.
        touchHelper.attachToRecyclerView(requireView().edit_stockList_recyclerView)

        /**
         * 取得編輯模式的資料
         */
        editViewModel.editEntryData.observe(viewLifecycleOwner, Observer {
            // An empty outer list means there is no edit data yet. It is ignored, so it[position]
            // is never read on it.
            if (it.isEmpty()) {
                return@Observer
            }

            // Example: with it = [[A, B], []] and position 1, groupList is empty, so the no-stock
            // message shows and the adapter receives an empty list.
            val groupList = it[position]
            if (groupList.isEmpty()) {
                requireView().no_stock_edit_information_textView.visibility = View.VISIBLE
            } else {
                requireView().no_stock_edit_information_textView.visibility = View.GONE
            }
            stockListAdapter.onListChange(groupList)
        })

        // Each new key-name map is passed to the adapter as it arrives.
        editViewModel.keyNameMap.observe(viewLifecycleOwner, Observer {
            stockListAdapter.onKeyNameMapGet(it)
        })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Writes the same keys newInstance uses, so initFromBundle can read them back from
        // savedInstanceState on recreation. apiParam must be assigned by this point.
        saveBundle(outState, apiParam, position, sourceType, editViewStyle, iTransferStock)
    }

    /**
     * Detaching the ItemTouchHelper releases its listeners and references to the RecyclerView.
     * touchHelper is set in onViewCreated, so this is skipped if no view was ever created.
     */
    override fun onDestroy() {
        if (::touchHelper.isInitialized) touchHelper.attachToRecyclerView(null)
        super.onDestroy()
    }

    /**
     * Returns early for a null bundle. Otherwise it reassigns every field, falling back to
     * position 0, TW, a default view style and the default transfer factory when keys are absent.
     */
    private fun initFromBundle(bundle: Bundle?) {
        if (bundle == null) {
            return
        }

        val authToken = bundle.getString(ARG_AUTH_TOKEN)
        val guid = bundle.getString(ARG_GUID)
        val appId = bundle.getInt(ARG_APP_ID)

        // apiParam is only rebuilt when both strings are present; otherwise it keeps any earlier
        // value.
        if (guid != null && authToken != null) {
            apiParam =
                MemberApiParam(
                    appId = appId,
                    guid = guid,
                    authToken = authToken
                )
        }

        position = bundle.getInt(ARG_POSITION)

        val sourceTypeName = bundle.getString(ARG_STOCK_SOURCE_TYPE)
        // valueOf throws IllegalArgumentException for a stored name that is not a StockSourceType
        // constant.
        sourceType = StockSourceType.valueOf(sourceTypeName ?: StockSourceType.TW.name)

        val editViewStyleIn = bundle.getParcelable<EditCustomGroupViewStyle>(ARG_EDIT_VIEW_STYLE)
        editViewStyle = editViewStyleIn ?: EditCustomGroupViewStyle()

        val transferStockIn = bundle.getParcelable<ITransferStock>(ARG_I_TRANSFER_STOCK)
        iTransferStock = transferStockIn ?: TransferEntryDialogFragment.Factory()
    }

    private fun initStyle() {
        // Both colours are resource ids resolved with ContextCompat.getColor.
        view?.setBackgroundColor(ContextCompat.getColor(requireContext(),editViewStyle.backgroundColor))
        requireView().no_stock_edit_information_textView.setTextColor(ContextCompat.getColor(requireContext(),editViewStyle.addStockSuggestTextColor))
    }

    /**
     * Inner so it can use the page position, touchHelper and ViewModel. The adapter calls it as
     * the user acts on rows.
     */
    inner class OnEditStockListListener : IUpdateStockList {
        override fun showDeleteDialog(docNo: Int, commKey: String, commName: String) {
            // The stock is only removed from the positive button. The title is formatted with the
            // stock name and key.
            AlertDialog.Builder(requireContext())
                .setTitle(
                    getString(
                        R.string.custom_group_kit_edit_page_delete_stock_dialog_title,
                        commName,
                        commKey
                    )
                )
                .setPositiveButton(
                    R.string.custom_group_kit_edit_page_delete_stock_dialog_positive,
                    DialogInterface.OnClickListener { _, _ ->
                        editViewModel.deleteStockInGroup(docNo, commKey)
                    }
                )
                .setNegativeButton(
                    R.string.custom_group_kit_edit_page_delete_stock_dialog_negative,
                    DialogInterface.OnClickListener { _, _ -> }
                )
                .show()
        }

        override fun sortStockInGroup(docNo: Int, stockList: List<String>) {
            // Sends the group's full new key order in one call.
            editViewModel.sortStockInGroup(docNo, stockList)
        }

        override fun showTransferDialog(commKey: String, commName: String) {
            // Logs the move event, then asks iTransferStock for a dialog that is told which page
            // the stock comes from. The dialog is shown on the parent fragment manager under the
            // implementation's own tag.
            AnalyticAdapter.logEvent(EditCustomGroup.clickMoveStock())
            val dialog =
                iTransferStock.getTransferDialogFragment(
                    key = commKey,
                    name = commName,
                    fromPosition = position
                )
            dialog.show(parentFragmentManager, iTransferStock.fragmentTag)
        }

        override fun startDrag(viewHolder: RecyclerView.ViewHolder) {
            // Requires touchHelper, which is assigned in onViewCreated.
            touchHelper.startDrag(viewHolder)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(
            apiParam: MemberApiParam,
            position: Int,
            stockSourceType: StockSourceType,
            editViewStyle: EditCustomGroupViewStyle,
            iTransferStock: ITransferStock
        ) =
            EditCustomGroupSingleListPageFragment().apply {
                // saveBundle is shared with onSaveInstanceState, so the argument keys and the
                // saved-state keys stay the same.
                val bundle = Bundle()
                saveBundle(
                    bundle,
                    apiParam,
                    position,
                    stockSourceType,
                    editViewStyle,
                    iTransferStock
                )

                arguments = bundle
            }

        private const val ARG_POSITION = "arg_position"
        private const val ARG_STOCK_SOURCE_TYPE = "arg_stock_source_type"
        private const val ARG_AUTH_TOKEN = "arg_authToken"
        private const val ARG_GUID = "arg_guid"
        private const val ARG_APP_ID = "arg_appId"
        private const val ARG_EDIT_VIEW_STYLE = "arg_edit_view_style"
        private const val ARG_I_TRANSFER_STOCK = "arg_i_transfer_stock"

        /**
         * The view style and the transfer implementation are stored with putParcelable, which
         * ITransferStock allows because it extends Parcelable.
         */
        private fun saveBundle(
            bundle: Bundle,
            apiParam: MemberApiParam,
            position: Int,
            stockSourceType: StockSourceType,
            editCustomGroupViewStyle: EditCustomGroupViewStyle,
            iTransferStock: ITransferStock
        ) {
            bundle.apply {
                putInt(ARG_APP_ID, apiParam.appId)
                putString(ARG_GUID, apiParam.guid)
                putString(ARG_AUTH_TOKEN, apiParam.authToken)
                putInt(ARG_POSITION, position)
                putString(ARG_STOCK_SOURCE_TYPE, stockSourceType.name)
                putParcelable(ARG_EDIT_VIEW_STYLE, editCustomGroupViewStyle)
                putParcelable(ARG_I_TRANSFER_STOCK, iTransferStock)
            }
        }
    }
}
