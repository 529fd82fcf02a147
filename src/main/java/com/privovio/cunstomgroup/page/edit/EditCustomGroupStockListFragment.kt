/*
 * Hosts the stock-list editing screen: a ViewPager with one tab per custom group, an add-stock
 * button, and an error panel with a retry button. onCreate unpacks the credentials, the starting
 * group position, the source type, the required ISearchStock and the optional transfer and style
 * settings. onViewCreated builds the pager adapter with an empty list and fills it from the
 * ViewModel's groupData. The first list that arrives selects the starting page once. Errors from
 * either error stream decide whether the panel shows or a toast appears, and a RESULT_OK return
 * from search refreshes the ViewModel from its cache.
 */
package com.privovio.cunstomgroup.page.edit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.privovio.android_analytics.AnalyticAdapter
import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.cunstomgroup.R
import com.privovio.cunstomgroup.logevent.edit.EditCustomGroup
import com.privovio.cunstomgroup.model.group.CustomGroupApi
import com.privovio.cunstomgroup.model.group.CustomGroupData
import com.privovio.cunstomgroup.model.group.CustomGroupProvider
import com.privovio.cunstomgroup.model.search.room.StockSourceType
import com.privovio.cunstomgroup.page.transterdialog.TransferEntryDialogFragment
import com.privovio.cunstomgroup.pageadapter.EditCustomGroupStockListPagerAdapter
import com.privovio.cunstomgroup.stylesetting.ButtonStyleSetting.Companion.setBackground
import com.privovio.cunstomgroup.stylesetting.ButtonStyleSetting.Companion.setText
import com.privovio.cunstomgroup.stylesetting.edit.EditCustomGroupViewStyle
import com.privovio.cunstomgroup.viewmodel.CustomGroupOperationViewModel

import kotlinx.android.synthetic.main.fragment_edit_custom_group_stock_list.*

import com.privovio.cunstomgroup.ext.sharedViewModel
import org.koin.core.parameter.parametersOf

private const val ARG_APP_ID = "arg_appId"
private const val ARG_AUTH_TOKEN = "arg_authToken"
private const val ARG_GUID = "arg_guid"
private const val ARG_POSITION = "arg_position"
private const val ARG_STOCK_SOURCE_TYPE = "arg_stock_source_type"
private const val ARG_GO_TO_SEARCH_STOCK = "arg_go_to_single_data_page"
private const val ARG_I_TRANSFER = "arg_i_can_transfer"
private const val ARG_EDIT_VIEW_STYLE = "arg_edit_view_style"

private const val SEARCH_ACTION = 1001


/**
 * 觀察者模式
 * 透過ViewModel與自選股編輯頁互動
 * */
class EditCustomGroupStockListFragment : Fragment() {

    companion object {
        const val TAG = "fragment_editCustomGroupStockList"
        /**
         * Passed to startActivityForResult and checked in onActivityResult, so both use this same
         * value.
         */
        private const val STOCK_SEARCH_ACTION_REQUEST_CODE = 1001

        @JvmStatic
        fun newInstance(
            apiParam: MemberApiParam,
            position: Int,
            sourceType: StockSourceType,
            iSearchStock: ISearchStock,
            iTransferStock: ITransferStock,
            editViewStyle: EditCustomGroupViewStyle
        ): EditCustomGroupStockListFragment {
            // Each key written here must equal the string onCreate reads back. ARG_AUTH_TOKEN here
            // and ARG_AUTHTOKEN there both hold the text arg_authToken.
            val fragment = EditCustomGroupStockListFragment()
            val bundle = Bundle()
            bundle.putInt(ARG_APPID, apiParam.appId)
            bundle.putString(ARG_GUID, apiParam.guid)
            bundle.putString(ARG_AUTH_TOKEN, apiParam.authToken)
            bundle.putInt(ARG_POSITION, position)
            bundle.putString(
                ARG_STOCK_SOURCE_TYPE,
                sourceType.name
            )
            bundle.putParcelable(ARG_GO_TO_SINGLE_DATA_PAGE, iSearchStock)
            bundle.putParcelable(
                ARG_EDIT_VIEW_STYLE,
                editViewStyle
            )
            bundle.putParcelable(
                ARG_ITRANSFER_USE_UI,
                iTransferStock
            )
            fragment.arguments = bundle
            return fragment
        }

        private const val ARG_APPID = "arg_appId"
        private const val ARG_GUID = "arg_guid"
        private const val ARG_AUTHTOKEN = "arg_authToken"
        private const val ARG_POSITION = "arg_position"
        private const val ARG_STOCK_SOURCE_TYPE = "arg_stock_source_type"
        private const val ARG_GO_TO_SINGLE_DATA_PAGE = "arg_go_to_single_data_page"
        private const val ARG_EDIT_VIEW_STYLE = "arg_edit_view_style"
        private const val ARG_ITRANSFER_USE_UI = "arg_i_can_transfer"
    }

    /**
     * Starting group index. It is -1 until onCreate reads it, and it is reset to 0 when the group
     * list is shorter than it.
     */
    private var position: Int = -1
    private lateinit var editViewStyle: EditCustomGroupViewStyle
    /**
     * Becomes true after the first list moves the pager to position, so later updates leave the
     * shown page alone.
     */
    private var hasFirstSet = false

    /**
     * Built in onViewCreated with an empty list and refilled on each groupData update.
     */
    private lateinit var editFragmentPagerAdapter: EditCustomGroupStockListPagerAdapter

    /** api param */
    private lateinit var apiParam: MemberApiParam

    private var stockSourceType: StockSourceType = StockSourceType.TW

    /**
     * 與Activity共用的ViewModel
     * 以apiParam與stockSourceType作為建立參數
     */
    private val editViewModel: CustomGroupOperationViewModel by sharedViewModel(
        from = { requireActivity() },
        parameters = {
            parametersOf(apiParam, stockSourceType)
        }
    )

    /** 新增自選股的實作 */
    private lateinit var iSearchStock: ISearchStock

    /**
     * Passed to the pager adapter. Falls back to TransferEntryDialogFragment.Factory when absent.
     */
    private lateinit var iTransferStock: ITransferStock

    //region Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            position = getInt(ARG_POSITION)
            // A missing name falls back to TW. valueOf throws for a name that is not a
            // StockSourceType constant.
            stockSourceType =
                StockSourceType.valueOf(getString(ARG_STOCK_SOURCE_TYPE) ?: StockSourceType.TW.name)
            // A missing ISearchStock throws IllegalArgumentException, so this fragment cannot be
            // created without one. The style and transfer settings have defaults instead.
            iSearchStock = getParcelable(ARG_GO_TO_SINGLE_DATA_PAGE)
                ?: throw IllegalArgumentException("No ISearchStock Implement")

            val appId = getInt(ARG_APPID)
            val guid = getString(ARG_GUID)
            val authToken = getString(ARG_AUTHTOKEN)

            // apiParam is only assigned when both strings are present.
            if (authToken != null && guid != null) {
                apiParam = MemberApiParam(
                    appId = appId,
                    guid = guid,
                    authToken = authToken
                )
            }

            editViewStyle = getParcelable(ARG_EDIT_VIEW_STYLE) ?: EditCustomGroupViewStyle()
            iTransferStock = getParcelable(ARG_ITRANSFER_USE_UI) ?: TransferEntryDialogFragment.Factory()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.fragment_edit_custom_group_stock_list,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // apiParam is read here, so onCreate must have assigned it. The pager has no pages until
        // dealCustomGroupList calls onListChange.
        editFragmentPagerAdapter = EditCustomGroupStockListPagerAdapter(
            childFragmentManager,
            apiParam,
            stockSourceType,
            arrayListOf(),
            editViewStyle,
            iTransferStock
        )
        initStyle()

        edit_stockList_viewPager.adapter = editFragmentPagerAdapter
        // setupWithViewPager builds the tabs from the pager adapter and keeps the selected tab and
        // the shown page in step.
        edit_stockList_tabLayout.setupWithViewPager(edit_stockList_viewPager)


        // The search intent is built by the caller-supplied ISearchStock with the page currently
        // shown; for example, the third tab passes position 2.
        add_stock_button.setOnClickListener {
            AnalyticAdapter.logEvent(EditCustomGroup.clickAddStock())

            /** 轉頁事件使用者實作 */
            val intent =
                iSearchStock.onClickGoToSearchStock(
                    context = requireContext(),
                    position = edit_stockList_viewPager.currentItem,
                    apiParam = apiParam
                )
            startActivityForResult(intent, STOCK_SEARCH_ACTION_REQUEST_CODE)
        }

        error_retry_button.setOnClickListener {
            // Asks the ViewModel to fetch again. The outcome returns through the groupData or
            // error observers below.
            editViewModel.fetchCustomGroupFromServer()
        }


        /** 取得自選股列表  */
        editViewModel.groupData.observe(viewLifecycleOwner, Observer { t ->
            dealCustomGroupList(t)
        })
        /** 其他錯誤事件(新增、刪除、排序、重新命名) */
        editViewModel.getCustomGroupOtherError.observe(viewLifecycleOwner, Observer { error ->
            dealError(error)
        })

        /** 自選股列表取得失敗 */
        editViewModel.getCustomGroupError.observe(viewLifecycleOwner, Observer { error ->
            dealError(error)
        })
    }

    /**
     * Only a RESULT_OK reply to the search request refreshes from the cache. Cancelled replies and
     * other request codes change nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == STOCK_SEARCH_ACTION_REQUEST_CODE &&
            resultCode == Activity.RESULT_OK
        ) {
            editViewModel.refreshUIFromCache()
        }
    }
    //endregion

    /**
     * 初始化UI
     */
    private fun initStyle() {
        // Both the root view and the error panel take editViewStyle's background colour. Every
        // colour field is a resource id resolved through ContextCompat.getColor.
        view?.let { view ->
            view.setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    editViewStyle.backgroundColor
                )
            )
        }

        api_error_response_constrainLayout.setBackgroundColor(
            ContextCompat.getColor(
                requireContext(),
                editViewStyle.backgroundColor
            )
        )

        // The three shape resources give the button its active, enabled and disabled backgrounds.
        // The text comes from the same style setting.
        setBackground(add_stock_button,
            styleSetting = editViewStyle.addStockButtonStyle,
            activeShapeRes = R.drawable.shape_edit_stocklist_button_active_customgroup_library,
            enableShapeRes = R.drawable.shape_edit_stocklist_button_noraml_customgroup_library,
            unableShapeRes = R.drawable.shape_edit_stocklist_button_unable_customgroup_library
        )
        setText(add_stock_button, editViewStyle.addStockButtonStyle)

        // The first argument is the normal tab text colour and the second is the selected one.
        edit_stockList_tabLayout.setTabTextColors(
            ContextCompat.getColor(
                requireContext(),
                editViewStyle.editStockListTabLayoutStyle.unselectedTabTextColor
            ),
            ContextCompat.getColor(
                requireContext(),
                editViewStyle.editStockListTabLayoutStyle.selectedTabTexColor
            )
        )
        edit_stockList_tabLayout.setSelectedTabIndicatorColor(
            ContextCompat.getColor(
                requireContext(),
                editViewStyle.editStockListTabLayoutStyle.tabIndicatorColor
            )
        )
        // This setter takes the resource id directly, so no getColor call is needed.
        edit_stockList_tabLayout.setTabRippleColorResource(
            editViewStyle.editStockListTabLayoutStyle.tabRippleColor
        )

        setBackground(error_retry_button,
            styleSetting = editViewStyle.editStockListErrorButtonStyleSetting,
            activeShapeRes = R.drawable.shape_edit_error_retry_button_active_background,
            enableShapeRes = R.drawable.shape_edit_error_retry_button_normal_background,
            unableShapeRes = R.drawable.shape_edit_error_retry_button_unable_background
        )
        setText(error_retry_button, editViewStyle.editStockListErrorButtonStyleSetting)

        edit_error_response_message_textView.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                editViewStyle.errorMessageTextColor
            )
        )
    }

    /**
     * 取的自選股列表後更新UI
     */
    private fun dealCustomGroupList(customGroupList: List<CustomGroupData>?) {
        // A null list is ignored and leaves the pager as it was.
        if (customGroupList == null) {
            return
        }

        // Pages are replaced before the position checks, so the pager already has the new count
        // when setCurrentItem runs.
        editFragmentPagerAdapter.onListChange(
            customGroupList
        )

        /** 若點選的自選股不存在，直接幫你轉頁面 */
        if (position >= customGroupList.size) {
            position = 0
            edit_stockList_viewPager.setCurrentItem(0, false)
            return
        }

        /** 第一次取得自選股列表時，連動ViewPager選取正確的自選股 */
        if (hasFirstSet == false) {
            hasFirstSet = true
            edit_stockList_viewPager.setCurrentItem(position, false)
        }
    }

    /**
     * 錯誤顯示
     */
    private fun dealError(error: CustomGroupProvider.Error?) {
        // A null error hides the error panel.
        if (error == null) {
            api_error_response_constrainLayout.visibility = View.GONE
            return
        }

        // Only a failed FetchCustomGroupFromServer shows the panel. Add, delete, sort, rename and
        // refresh-cache failures just hide it. Every other API hides it and shows a toast built
        // from the action name and the fail text.
        when (error.api) {
            /** 新增、刪除、排序、重新命名 */
            CustomGroupApi.API.AddCustomGroup,
            CustomGroupApi.API.DeleteCustomGroup,
            CustomGroupApi.API.SortCustomGroup,
            CustomGroupApi.API.RenameCustomGroup -> {
                api_error_response_constrainLayout.visibility = View.GONE
            }

            CustomGroupApi.API.FetchCustomGroupRefreshCache -> {
                api_error_response_constrainLayout.visibility = View.GONE
            }

            CustomGroupApi.API.FetchCustomGroupFromServer -> {
                api_error_response_constrainLayout.visibility = View.VISIBLE

                // A null code returns at once, leaving the panel visible with whatever icon and
                // message it held before.
                when (error.code ?: return) {
                    // An invalid auth token is shown with the same network icon and no-network
                    // text as a network failure.
                    CustomGroupProvider.ErrorCode.AUTHTOKEN_IN_VALID, CustomGroupProvider.ErrorCode.NETWORK -> {
                        api_error_response_imageView.setImageResource(editViewStyle.networkErrorIcon)
                        edit_error_response_message_textView.setText(R.string.custom_group_kit_edit_page_error_no_network)
                    }
                    CustomGroupProvider.ErrorCode.SERVER -> {
                        api_error_response_imageView.setImageResource(editViewStyle.serverErrorIcon)
                        edit_error_response_message_textView.setText(R.string.custom_group_kit_edit_page_error_server_code)
                    }
                    else -> {
                    }
                }

            }


            else -> {
                api_error_response_constrainLayout.visibility = View.GONE
                val failText = getString(error.api.getActionName()) + getString(R.string.custom_group_kit_fail)
                Toast.makeText(
                    requireContext(),
                    failText,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

}
