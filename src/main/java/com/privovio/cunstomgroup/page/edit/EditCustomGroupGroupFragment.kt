/*
 * Shows the custom groups for editing in a RecyclerView whose rows can be dragged up or down,
 * renamed or deleted, plus a button that adds a group. newInstance packs the member credentials,
 * source type and view style into the arguments bundle, onCreate unpacks them, and onViewCreated
 * wires the adapter, the ItemTouchHelper, the divider and the observers. Data flows from the
 * CustomGroupOperationViewModel's groupData into the adapter. User edits flow back through
 * OnGroupEditListener into that ViewModel's add, rename, sort and delete calls. Failures from
 * either error LiveData end in dealError, which may show a toast.
 */
package com.privovio.cunstomgroup.page.edit

import android.app.AlertDialog
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privovio.android_analytics.AnalyticAdapter
import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.cunstomgroup.R
import com.privovio.cunstomgroup.ext.closeKeyBoard
import com.privovio.cunstomgroup.ext.showKeyBoard
import com.privovio.cunstomgroup.logevent.edit.EditCustomGroup
import com.privovio.cunstomgroup.model.group.CustomGroupApi
import com.privovio.cunstomgroup.model.group.CustomGroupProvider
import com.privovio.cunstomgroup.model.search.room.StockSourceType
import com.privovio.cunstomgroup.recyclerview.edit.group.EditGroupAdapter
import com.privovio.cunstomgroup.recyclerview.edit.group.EditGroupEntry
import com.privovio.cunstomgroup.recyclerview.edit.group.EditGroupItemTouchHelperCallback
import com.privovio.cunstomgroup.stylesetting.ButtonStyleSetting
import com.privovio.cunstomgroup.stylesetting.edit.EditCustomGroupViewStyle
import com.privovio.cunstomgroup.viewmodel.CustomGroupOperationViewModel
import com.privovio.cunstomgroup.ext.sharedViewModel
import org.koin.core.parameter.parametersOf

private const val ARG_APP_ID = "arg_appId"
private const val ARG_AUTH_TOKEN = "arg_authToken"
private const val ARG_GUID = "arg_guid"
private const val ARG_EDIT_VIEW_STYLE = "arg_view_style"
private const val ARG_STOCK_SOURCE_TYPE = "arg_stock_source_type"


class EditCustomGroupGroupFragment : Fragment() {

    /**
     * Created in onViewCreated. It receives both the list updates from the groupData observer and
     * the add-button clicks.
     */
    private lateinit var editGroupAdapter: EditGroupAdapter
    /**
     * Assigned in onViewCreated. OnGroupEditListener.startDrag relies on it, so drags only work
     * once the view has been created.
     */
    private lateinit var touchHelper: ItemTouchHelper
    private lateinit var touchHelperCallback: EditGroupItemTouchHelperCallback

    /**
     * Defaults to TW and is replaced in onCreate from the arguments bundle.
     */
    private var sourceType: StockSourceType = StockSourceType.TW

    /**
     * Assigned in onCreate only when both guid and authToken are found in the arguments.
     */
    private lateinit var apiParam: MemberApiParam

    /**
     * 編輯自訂分類頁的view style
     */
    private lateinit var editViewStyle: EditCustomGroupViewStyle

    /**
     * The parameters lambda reads apiParam and sourceType, so the ViewModel must not be first
     * requested before onCreate has assigned apiParam. The from lambda names the activity as the
     * owner to look the ViewModel up in.
     */
    private val editViewModel: CustomGroupOperationViewModel by sharedViewModel(
        from = { requireActivity() },
        parameters = { parametersOf(apiParam, sourceType) }
    )

    companion object {
        const val TAG = "fragment_editCustomGroupGroupFragment"

        /**
         * Create a new instance of EditCustomGroupGroupFragment
         * @param apiParam 呼叫api 所需要的參數, 各個行為都需要會員的資料
         * @return A new instance of fragment EditCustomGroupGroupFragment.
         */
        @JvmStatic
        fun newInstance(
            apiParam: MemberApiParam,
            sourceType: StockSourceType,
            editCustomGroupViewStyle: EditCustomGroupViewStyle): EditCustomGroupGroupFragment {
            // The keys written here must match the literal keys read back in onCreate. sourceType
            // is stored by its enum name and rebuilt with valueOf.
            return EditCustomGroupGroupFragment().apply {
                arguments = Bundle().apply {
                    putInt("arg_appId", apiParam.appId)
                    putString("arg_guid", apiParam.guid)
                    putString("arg_authToken", apiParam.authToken)
                    putString("arg_stock_source_type", sourceType.name)
                    putParcelable("arg_view_style", editCustomGroupViewStyle)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments bundle, every field keeps its initial state.
        arguments?.let { bundle ->
            val appId = bundle.getInt("arg_appId")
            val guid = bundle.getString("arg_guid")
            val authToken = bundle.getString("arg_authToken")
            if (guid != null && authToken != null) {
                apiParam = MemberApiParam(appId, guid, authToken)
            }
            // A missing name falls back to TW. valueOf throws IllegalArgumentException for a
            // stored name that is not a StockSourceType constant.
            sourceType = StockSourceType.valueOf(
                bundle.getString("arg_stock_source_type")
                    ?: StockSourceType.TW.name
            )

            val editViewStyle = bundle.getParcelable<EditCustomGroupViewStyle>(
                "arg_view_style")
            // A missing style falls back to a default-constructed EditCustomGroupViewStyle.
            this.editViewStyle = editViewStyle ?: EditCustomGroupViewStyle()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_edit_custom_group_group, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 自訂分類 RecyclerView
        requireView().findViewById<RecyclerView>(R.id.edit_group_recyclerView)
            .run {
                val layoutManager = LinearLayoutManager(requireContext())
                this.layoutManager = layoutManager

                // The adapter starts empty. Rows only appear once the groupData observer below
                // calls onListChange.
                val entryList = mutableListOf<EditGroupEntry>()
                val onGroupEditListener = OnGroupEditListener()
                editGroupAdapter = EditGroupAdapter(
                    dataList = entryList,
                    editCallback = onGroupEditListener,
                    editGroupCellStyle = editViewStyle.editGroupCellStyle
                )
                // Drags are allowed up and down. A swipeDirs of 0 turns swiping off, so rows
                // cannot be swiped away.
                touchHelperCallback =
                    EditGroupItemTouchHelperCallback(
                        dragDirs = (ItemTouchHelper.UP or ItemTouchHelper.DOWN),
                        swipeDirs = 0,
                        adapter = editGroupAdapter,
                        cellStyle = editViewStyle.editGroupCellStyle
                    )
                touchHelper = ItemTouchHelper(touchHelperCallback)
                // Attaching hooks the helper's touch handling into the RecyclerView, so drags
                // started through startDrag are carried out on this list.
                touchHelper.attachToRecyclerView(requireView().findViewById(R.id.edit_group_recyclerView))
            }
        // 分隔線
        val itemDecoration = DividerItemDecoration(
            requireContext(),
            DividerItemDecoration.VERTICAL
        )
        // 分隔線背景圖
        val drawable = ContextCompat.getDrawable(
            requireContext(),
            R.drawable.shape_edit_group_itemdecoration
        ) as? GradientDrawable
        // 重新設置顏色
        drawable?.let {
            // Runs only if the resource loaded as a GradientDrawable; otherwise the
            // DividerItemDecoration keeps its default divider. The colour comes from the
            // divideLineColor resource id of the cell style and is resolved against the current
            // context.
            it.setColor(
                ContextCompat.getColor(
                    requireContext(),
                    editViewStyle.editGroupCellStyle.divideLineColor
                )
            )
            itemDecoration.setDrawable(it)
        }
        // 初始化分隔線
        requireView().findViewById<RecyclerView>(R.id.edit_group_recyclerView)
            .addItemDecoration(itemDecoration)

        requireView().findViewById<RecyclerView>(R.id.edit_group_recyclerView).adapter = editGroupAdapter

        // 新增自訂分類
        requireView().findViewById<Button>(R.id.add_group_button)
            .setOnClickListener {
                AnalyticAdapter.logEvent(EditCustomGroup.clickAddGroup())
                editGroupAdapter.onGroupAdd()
                // Scrolls to the last position, itemCount - 1, so the last row is in view. For
                // example, when the adapter holds 5 rows after onGroupAdd, it scrolls to position
                // 4.
                requireView().findViewById<RecyclerView>(R.id.edit_group_recyclerView)
                    .scrollToPosition(editGroupAdapter.itemCount - 1)
            }

        // Runs after inflation because it looks up the add button through requireView.
        initStyle()

        val editViewModel = getEditViewModel()
        // Each CustomGroupData is reduced to its docNo and docName before reaching the adapter.
        // The observer is bound to viewLifecycleOwner, so it stops with the view and is registered
        // again when the view is recreated.
        editViewModel.groupData
            .observe(viewLifecycleOwner){ customGroupDataList ->
                val entryList = customGroupDataList.map { customGroupData ->
                    EditGroupEntry(customGroupData.docNo, customGroupData.docName)
                }
                editGroupAdapter.onListChange(entryList)
            }
        // Both error streams go through the same dealError, which ignores a null value.
        editViewModel.getCustomGroupOtherError.observe(viewLifecycleOwner) {
            dealError(it)
        }
        editViewModel.getCustomGroupError.observe(viewLifecycleOwner) {
            dealError(it)
        }
    }

    override fun onDestroy() {
        // Detaching releases the helper's hold on the RecyclerView before the fragment goes away.
        // touchHelper is set in onViewCreated, so this is skipped if no view was ever created.
        if (::touchHelper.isInitialized) touchHelper.attachToRecyclerView(null)
        super.onDestroy()
    }

    /**
     * Colours in editViewStyle are resource ids, resolved here with ContextCompat.getColor. The
     * button style supplies both its background shapes and its text settings.
     */
    private fun initStyle() {
        // 設定此Fragment背景色
        view?.let {
            it.setBackgroundColor(
                ContextCompat.getColor(requireContext(), editViewStyle.backgroundColor)
            )
        }

        // 設置新增自訂分類按鈕
        requireView().findViewById<Button>(R.id.add_group_button).apply {
            // 設置背景
            ButtonStyleSetting.setBackground(
                button = this,
                styleSetting = editViewStyle.addGroupButtonStyle,
                activeShapeRes = R.drawable.shape_add_action_from_edit_customgroup_active_background,
                enableShapeRes = R.drawable.shape_add_action_from_edit_customgroup_normal_background,
                unableShapeRes = R.drawable.shape_add_action_from_edit_customgroup_unable_background,
            )
            // 設置字
            ButtonStyleSetting.setText(
                button = this,
                styleSetting = editViewStyle.addGroupButtonStyle
            )
        }
    }

    /**
     * Builds the toast text by appending the generic fail string to the action name of the failed
     * API. FetchCustomGroupRefreshCache and the four stock-level APIs produce no message.
     * FetchCustomGroupFromServer and every API not listed show a short toast.
     */
    private fun dealError(error: CustomGroupProvider.Error?) {
        error?.let {
            val errorMessage = getString(error.api.getActionName()) +
                    getString(R.string.custom_group_kit_fail)

            when (error.api){
                CustomGroupApi.API.FetchCustomGroupRefreshCache -> { }
                CustomGroupApi.API.AddStockInGroup -> { }
                CustomGroupApi.API.DeleteStockInGroup -> { }
                CustomGroupApi.API.SortStockInGroup -> { }
                CustomGroupApi.API.TransferStockToAnotherGroup -> { }
                CustomGroupApi.API.FetchCustomGroupFromServer -> {
                    Toast.makeText(requireContext(), errorMessage ,Toast.LENGTH_SHORT).show()
                }
                else -> {
                    Toast.makeText(requireContext(), errorMessage ,Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    @JvmName("sharedEditViewModel")
    private fun getEditViewModel() : CustomGroupOperationViewModel {
        return editViewModel
    }

    /**
     * Inner so it can reach the fragment's view, touchHelper and ViewModel. The adapter receives
     * it as editCallback and calls these methods as the user edits rows.
     */
    inner class OnGroupEditListener : IUpdateGroup {
        override fun deleteGroup(docNo: Int, docName: String) {
            // The group is only deleted from the positive button; the negative button just closes
            // the dialog. The title is formatted with docName.
            AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.custom_group_kit_edit_page_delete_group_dialog_title, docName))
                .setPositiveButton(R.string.custom_group_kit_edit_page_delete_group_dialog_positive) { _, _ ->
                    getEditViewModel().deleteCustomGroup(docNo)
                }
                .setNegativeButton(R.string.custom_group_kit_edit_page_delete_group_dialog_negative) { _, _ -> }
                .show()
        }

        override fun sortGroup(docNoList: List<Int>) {
            // Hands the whole new docNo order to the ViewModel in a single call.
            getEditViewModel().sortCustomGroup(docNoList)
        }

        override fun renameGroup(docNo: Int, docName: String) {
            getEditViewModel().renameCustomGroup(docNo, docName)
        }

        override fun startDrag(viewHolder: RecyclerView.ViewHolder) {
            // Starts a drag on the given row through the attached helper. touchHelper must already
            // be assigned in onViewCreated.
            touchHelper.startDrag(viewHolder)
        }

        override fun startEdit(editText: View) {
            // The add-button container is hidden while a name is being edited and shown again in
            // endEdit, so the two calls are expected in pairs.
            val addGroupConstraintLayout: ConstraintLayout = requireView().findViewById(R.id.add_group_button_container_constraintLayout)
            addGroupConstraintLayout.visibility = View.GONE

            requireActivity().showKeyBoard(editText)
        }

        override fun endEdit() {
            val addGroupConstraintLayout: ConstraintLayout = requireView().findViewById(R.id.add_group_button_container_constraintLayout)
            addGroupConstraintLayout.visibility = View.VISIBLE

            requireActivity().closeKeyBoard()
        }

        override fun addGroup(docName: String) {
            getEditViewModel().addCustomGroup(docName)
        }

    }
}
