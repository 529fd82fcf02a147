/*
 * Shows a dialog that lists the host activity's custom groups and adds one entry (key, name,
 * market type) to the groups the user ticks. newInstance packs the entry into fragment arguments,
 * and onCreate unpacks them. onCreateDialog then turns the activity's group list into selectable
 * rows and hands them to the adapter. When the positive button is pressed, the listener reads the
 * same adapter list and calls back into the activity once per chosen group. Factory is a
 * Parcelable IAddStock that carries only the view style, so it can be passed around and later
 * build the fragment.
 */
package com.privovio.cunstomgroup.page.adddialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.privovio.cunstomgroup.R
import com.privovio.cunstomgroup.model.group.CustomGroupData
import com.privovio.cunstomgroup.page.search.IAddStock
import com.privovio.cunstomgroup.recyclerview.adddialog.AddEntryAdapter
import com.privovio.cunstomgroup.recyclerview.adddialog.AddEntryChoose
import com.privovio.cunstomgroup.stylesetting.adddialog.AddDialogViewStyle

/**
 * 新增紀錄至指定群組內
 */
class AddEntryDialogFragment : DialogFragment() {

    companion object {
        /**
         * Each key is written in newInstance and read back in onCreate, so both places must use
         * the same constant.
         */
        private const val ARG_ADD_DIALOG_VIEW_STYLE = "arg_addDialog_view_style"
        private const val ARG_IS_FROM_HISTORY = "arg_isFromHistory"
        private const val ARG_KEY = "arg_key"
        private const val ARG_NAME = "arg_name"
        private const val ARG_MARKET_TYPE = "arg_market_type"
        private const val ARG_POSITION = "arg_position"
        /**
         * A key equal to this value makes checkNowChooseKeyStatus return an empty list, so the
         * dialog then shows no groups.
         */
        private const val DEFAULT_STRING = "-"
        const val TAG = "AddEntryDialogFragment"

        /**
         * @param isFromHistory 是否從最近瀏覽冒出
         * @param key 要添加的商品Key
         * @param name 要添加的商品名稱
         * @param marketType 商品類別
         * @param position 當前是在自訂群組第幾個
         * @param addDialogViewStyle UI樣式設定
         */
        @JvmStatic
        fun newInstance(
            isFromHistory: Boolean,
            key: String,
            name: String,
            marketType: Int,
            position: Int,
            addDialogViewStyle: AddDialogViewStyle
        ): DialogFragment {
            // Values go through the argument Bundle rather than constructor parameters, so the
            // fragment can be rebuilt with the same entry after recreation.
            val fragment = AddEntryDialogFragment()
            val args = Bundle()
            args.putBoolean(ARG_IS_FROM_HISTORY, isFromHistory)
            args.putString(ARG_KEY, key)
            args.putString(ARG_NAME, name)
            args.putInt(ARG_MARKET_TYPE, marketType)
            args.putInt(ARG_POSITION, position)
            args.putParcelable(ARG_ADD_DIALOG_VIEW_STYLE, addDialogViewStyle)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * 是否由最近瀏覽點入(預設from other page)
     */
    private var isFromHistory: Boolean = false

    /**
     * 最近瀏覽新增的key
     */
    private var showKey: String = DEFAULT_STRING

    /**
     * 最近瀏覽新增的名稱
     */
    private var showName: String = DEFAULT_STRING

    /**
     * 最近瀏覽新增的商品類型
     */
    private var marketType: Int = 0

    /**
     * 自動選擇的位置
     */
    private var autoSelectPosition: Int = -1

    /**
     * 新增控制面板的客製化樣式
     */
    private lateinit var addDialogViewStyle: AddDialogViewStyle

    /**
     * This is assigned only in onCreateDialog, and AddStockClickListener reads its selectedList
     * when the button is pressed.
     */
    private lateinit var addEntryAdapter: AddEntryAdapter

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This rejects a host that lacks the callback at attach time. Later code uses safe casts,
        // which would otherwise silently skip the callbacks.
        if (context !is IAddEntryToCustomGroup) {
            throw IllegalArgumentException("Activity not implement IAddEntryToCustomGroup")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            isFromHistory = it.getBoolean(ARG_IS_FROM_HISTORY, false)
            showKey = it.getString(ARG_KEY, DEFAULT_STRING)
            showName = it.getString(ARG_NAME, DEFAULT_STRING)
            marketType = it.getInt(ARG_MARKET_TYPE, 0)
            // The default of -1 means no group is preselected, because getOrNull(-1) returns null.
            autoSelectPosition = it.getInt(ARG_POSITION, -1)
            addDialogViewStyle = it.getParcelable(ARG_ADD_DIALOG_VIEW_STYLE)
                ?: AddDialogViewStyle()

        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val builder =
            AlertDialog.Builder(context, R.style.DialogTheme_AddStock)

        val inflater = requireActivity().layoutInflater

        val dialogView = inflater.inflate(R.layout.layout_add_stock_choose_list, null)

        val recyclerView: RecyclerView =
            dialogView.findViewById(R.id.add_stock_choose_recyclerView)

        recyclerView.layoutManager = LinearLayoutManager(context)
        // Groups are requested from the activity every time the dialog is built. A null result
        // becomes an empty list, which gives an empty dialog.
        val customGroupData = (activity as? IAddEntryToCustomGroup)?.getCustomGroupData() ?: ArrayList()
        val entryChooseList = checkNowChooseKeyStatus(customGroupData)

        val checkCellStyle = addDialogViewStyle.checkCellStyle

        addEntryAdapter = AddEntryAdapter(
            selectedList = entryChooseList,
            cellStyle = checkCellStyle
        )

        recyclerView.adapter = addEntryAdapter

        // The title string is formatted with the entry's name first and its key second.
        builder.setTitle(
            getString(
                R.string.custom_group_kit_add_stock_page_title,
                showName,
                showKey
            )
        )
            .setView(dialogView)
            .setPositiveButton(
                R.string.custom_group_kit_add_stock_page_complete,
                AddStockClickListener()
            )

        return builder.create()
    }

    /**
     * This returns one row per group, in the same order as the input. For example, take groups
     * A(docNo 1, already holds the key), B(2) and C(3) with autoSelectPosition 1. A becomes
     * disabled and unticked, B becomes ticked and enabled, and C becomes unticked and enabled. If
     * the position points at a group that already holds the key, the first branch wins, so nothing
     * is preselected.
     */
    private fun checkNowChooseKeyStatus(customGroupDataList: List<CustomGroupData>): List<AddEntryChoose> {
        if (showKey == DEFAULT_STRING) { //沒有商品 key
            return emptyList()
        }
        val result = ArrayList<AddEntryChoose>()

        /**
         * 取得自動選擇位置的DocNo
         */
        val docNo = customGroupDataList.getOrNull(autoSelectPosition)?.docNo
        // The containment check comes before the auto-select check, so a group already holding the
        // key can never be preselected.
        customGroupDataList.forEach {
            if (it.stockList.contains(showKey)) {
                /**
                 * 當此群組已有此紀錄
                 */
                result.add(
                    AddEntryChoose(
                        docNo = it.docNo,
                        groupName = it.docName,
                        isSelected = false,
                        canSelect = false
                    )
                )
            } else {
                /**
                 * 當此紀錄不存在此群組
                 */
                if (docNo != null && docNo == it.docNo) {
                    /**
                     * 自動選擇的群組設為已選擇且可選
                     */
                    result.add(
                        AddEntryChoose(
                            docNo = it.docNo,
                            groupName = it.docName,
                            isSelected = true,
                            canSelect = true
                        )
                    )
                } else {
                    /**
                     * 設為非選擇狀態且可選
                     */
                    result.add(
                        AddEntryChoose(
                            docNo = it.docNo,
                            groupName = it.docName,
                            isSelected = false,
                            canSelect = true
                        )
                    )
                }
            }
        }
        // The returned list is the adapter's selectedList, and the button listener reads the
        // user's ticks back from it.
        return result
    }

    /**
     * Rows are filtered by both flags. A row marked isSelected but with canSelect false (already
     * in that group) triggers no callback.
     */
    private inner class AddStockClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, position: Int) {
            (activity as? IAddEntryToCustomGroup)?.let { addEntryToCustomGroup ->
                for (addEntryChoose in addEntryAdapter.selectedList) {
                    //選取並且可以被選取
                    if (addEntryChoose.isSelected && addEntryChoose.canSelect) {
                        // The callback fires once per chosen group, always with the same key,
                        // name, market type and history flag. Ticking three groups therefore gives
                        // three calls.
                        addEntryToCustomGroup.addEntryToCustomGroup(
                            isFromHistory,
                            addEntryChoose.docNo,
                            showKey,
                            showName,
                            marketType
                        )
                    }
                }
            }
        }
    }

    /**
     * 提供給使用者建立該物件所需要的工廠物件
     */
    class Factory(
        private val viewStyle: AddDialogViewStyle = AddDialogViewStyle()
    ) : IAddStock {


        /**
         * This delegates to newInstance with the style stored in this Factory, so callers never
         * supply the style themselves.
         */
        override fun getAddStockDialogFragment(
            isFromHistory: Boolean,//是否由最近瀏覽冒出
            key: String,
            name: String,
            marketType: Int,
            position: Int
        ): DialogFragment {
            return newInstance(
                isFromHistory,
                key,
                name,
                marketType,
                position,
                getAddDialogViewStyle()
            )
        }

        override fun getAddDialogViewStyle(): AddDialogViewStyle = viewStyle

        override fun describeContents(): Int = 0

        /**
         * Only the view style is written, and flags are passed on as 0. createFromParcel reads it
         * back with AddDialogViewStyle.CREATOR, so the two sides must stay symmetric.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            viewStyle.writeToParcel(dest, 0)
        }

        /**
         * This exposes the same TAG constant the companion defines, so callers can use it to look
         * up the shown fragment.
         */
        override fun getFragmentTag(): String = TAG

        companion object CREATOR : Parcelable.Creator<Factory> {
            override fun createFromParcel(parcel: Parcel): Factory {
                // This rebuilds the Factory from the style alone, matching what writeToParcel
                // wrote.
                return Factory(AddDialogViewStyle.CREATOR.createFromParcel(parcel))
            }

            /**
             * This returns an array of the requested size with every slot null, as
             * Parcelable.Creator requires for typed arrays.
             */
            override fun newArray(size: Int): Array<Factory?> {
                return arrayOfNulls(size)
            }
        }
    }
}
