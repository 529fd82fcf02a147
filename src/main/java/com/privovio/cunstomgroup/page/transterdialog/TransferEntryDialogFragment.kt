/*
 * Shows a dialog listing custom groups so the user can move one entry, given by key and name, from
 * its source group to another. newInstance packs the key, name, source position and style into
 * arguments, and onCreate unpacks them. onCreateDialog takes the group list from the host, which
 * onAttach requires to implement ITransferEntry, and turns it into one choice row per group. When
 * the positive button is pressed, the listener reads the adapter's selection and asks the host to
 * do the transfer by document numbers.
 */
package com.privovio.cunstomgroup.page.transterdialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.privovio.cunstomgroup.R
import com.privovio.cunstomgroup.model.group.CustomGroupData
import com.privovio.cunstomgroup.page.edit.ITransferStock
import com.privovio.cunstomgroup.recyclerview.transgerdialog.TransferEntryAdapter
import com.privovio.cunstomgroup.recyclerview.transgerdialog.TransferEntryChoose
import com.privovio.cunstomgroup.stylesetting.transferdialog.TransferDialogViewStyle

import kotlinx.android.parcel.Parcelize

/**
 * 提供轉換到其他自選分類
 */
class TransferEntryDialogFragment : DialogFragment() {

    companion object {
        const val TAG = "TransferEntryDialogFragment"

        private const val DEFAULT_STRING = "-"
        private const val ARG_KEY = "arg_key"
        private const val ARG_NAME = "arg_name"
        private const val ARG_FROM_POSITION = "arg_from_position"
        private const val ARG_TRANSFER_DIALOG_VIEW_STYLE = "arg_addDialog_view_style"

        @JvmStatic
        fun newInstance(
            key: String,
            name: String,
            fromPosition: Int,
            transferDialogViewStyle: TransferDialogViewStyle
        ): DialogFragment {
            return TransferEntryDialogFragment().also {
                it.arguments = Bundle().also { bundle ->
                    bundle.putString(ARG_KEY, key)
                    bundle.putString(ARG_NAME, name)
                    // A negative position is rejected here, so the -1 default in onCreate applies
                    // only when the argument is missing.
                    if (fromPosition < 0) {
                        throw IllegalArgumentException("No entry from position.")
                    }
                    bundle.putInt(ARG_FROM_POSITION, fromPosition)
                    bundle.putParcelable(ARG_TRANSFER_DIALOG_VIEW_STYLE, transferDialogViewStyle)
                }
            }
        }
    }

    private var showName = DEFAULT_STRING
    private var showKey = DEFAULT_STRING
    /**
     * -1 means no source group; getOrNull then returns null both when rows are built and when the
     * button is clicked.
     */
    private var fromPosition = -1

    private lateinit var transferEntryAdapter: TransferEntryAdapter
    private lateinit var transferDialogViewStyle: TransferDialogViewStyle

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Fails at attach time if the host lacks ITransferEntry; the later casts still use as? and
        // fall back to an empty list or to doing nothing.
        if (context !is ITransferEntry) {
            throw IllegalArgumentException("Activity not implement IAddEntryToCustomGroup")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.also {
            showKey = it.getString(ARG_KEY, DEFAULT_STRING)
            showName = it.getString(ARG_NAME, DEFAULT_STRING)
            fromPosition = it.getInt(ARG_FROM_POSITION, -1)
            // getParcelable may return null, so a missing style falls back to a default
            // TransferDialogViewStyle.
            transferDialogViewStyle =
                it.getParcelable(ARG_TRANSFER_DIALOG_VIEW_STYLE) ?: TransferDialogViewStyle()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val builder = AlertDialog.Builder(context, R.style.DialogTheme_AddStock)
        requireActivity().layoutInflater.inflate(R.layout.layout_transfer_stock_choose_list, null).also { view ->
            view.findViewById<RecyclerView>(R.id.transfer_stock_choose_recyclerView).also {
                // Setting itemAnimator to null turns off RecyclerView's add, remove and change
                // animations for these rows.
                it.itemAnimator = null
                it.layoutManager = LinearLayoutManager(context)

                // With no ITransferEntry host or a null group list, the dialog shows an empty
                // list.
                val customGroupList = (activity as? ITransferEntry)?.customGroupData ?: arrayListOf()

                val transferEntry = checkTransferKeyStatus(customGroupList)

                transferEntryAdapter = TransferEntryAdapter(transferEntry, transferDialogViewStyle.transferCellStyle)

                it.adapter = transferEntryAdapter
            }
            // The title is formatted from the entry's name and key; the single positive button
            // runs the transfer.
            builder.setTitle(getString(R.string.custom_group_kit_transfer_page_title, showName, showKey))
                .setView(view).setPositiveButton(R.string.custom_group_kit_transfer_page_complete, TransferStockClickListener())
        }
        return builder.create()
    }

    /**
     * Builds one row per group in list order, none selected at first. The group at fromPosition is
     * marked isFrom and can't be chosen, and any group already holding the key can't be chosen
     * either. Example: groups A, B, C, fromPosition 0, key present in A and C gives A as source, B
     * selectable, C not selectable.
     */
    private fun checkTransferKeyStatus(customGroupDataList: List<CustomGroupData>): List<TransferEntryChoose> {
        // With no key supplied there are no rows, so the complete button does nothing.
        if (showKey == DEFAULT_STRING) {
            return listOf()
        }

        val transferChooseList = mutableListOf<TransferEntryChoose>()
        val fromCategory = customGroupDataList.getOrNull(fromPosition)
        for (group in customGroupDataList) {

            // id is non-null when the group's stockList already contains the key.
            val id = group.stockList.find {
                it == showKey
            }

            if (fromCategory != null) {
                // Matching is by docNo, so any group sharing the source's docNo is also marked as
                // the source.
                if (group.docNo == fromCategory.docNo) {
                    transferChooseList.add(
                        TransferEntryChoose(
                            docNo = group.docNo,
                            groupName = group.docName,
                            isSelected = false,
                            canSelect = false,
                            isFrom = true
                        )
                    )
                } else {
                    transferChooseList.add(
                        TransferEntryChoose(
                            docNo = group.docNo,
                            groupName = group.docName,
                            isSelected = false,
                            canSelect = id == null,
                            isFrom = false
                        )
                    )
                }
            } else {
                // Without a valid source position, every group that lacks the key is selectable.
                transferChooseList.add(
                    TransferEntryChoose(
                        docNo = group.docNo,
                        groupName = group.docName,
                        isSelected = false,
                        canSelect = id == null,
                        isFrom = false
                    )
                )
            }
        }
        return transferChooseList
    }

    private inner class TransferStockClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            val transferInterface = (requireActivity() as? ITransferEntry) ?: return

            // Only the first row that is both selectable and selected is used.
            val selectIndex = transferEntryAdapter.selectedList.indexOfFirst {
                it.canSelect && it.isSelected
            }

            if (selectIndex == -1) {
                return
            }

            val canSelectTargetEntry = transferEntryAdapter.selectedList[selectIndex]
            // fromPosition is used as an index into the adapter's rows, which
            // checkTransferKeyStatus built one per group in list order; a missing row cancels the
            // transfer.
            val fromEntry = transferEntryAdapter.selectedList.getOrNull(fromPosition) ?: return
            if (canSelectTargetEntry.canSelect && canSelectTargetEntry.isSelected) {
                transferInterface.transferEntryToAnotherGroup(
                    commKey = showKey,
                    targetDocNo = canSelectTargetEntry.docNo,
                    fromDocNo = fromEntry.docNo
                )
            }
        }
    }

    /**
     * 在外部開啟 [TransferEntryDialogFragment] 的工廠類別，用於定義 [DialogFragment] 的 style.
     * @param viewStyle dialog 的 style，預設使用本地設定
     */
    @Parcelize
    class Factory(
        override val viewStyle: TransferDialogViewStyle = TransferDialogViewStyle()
    ) : ITransferStock {

        /**
         * Builds the dialog with this factory's viewStyle; newInstance throws
         * IllegalArgumentException for a negative fromPosition.
         */
        override fun getTransferDialogFragment(
            key: String,
            name: String,
            fromPosition: Int
        ): DialogFragment {
            return newInstance(key, name, fromPosition, viewStyle)
        }

        /**
         * The same TAG as the companion, for callers showing the dialog.
         */
        override val fragmentTag: String
            get() = TAG

    }
}
