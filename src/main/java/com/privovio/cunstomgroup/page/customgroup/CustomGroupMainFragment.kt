/*
 * Shows the user's custom groups as a tabbed pager, one page per group. The pages come from
 * CustomGroupOperationViewModel.groupData and are built by the
 * SingleCustomGroupPageFragment.Builder that the subclass supplies. newInstance stores five style
 * objects from a Builder in the arguments, and onCreate reads them back and builds the search
 * helper, so arguments must be set before onCreate. onViewCreated sets up the toolbar, styles,
 * search and edit entry points, then starts the fetch and observes the result. When search or edit
 * returns RESULT_OK, the groups are reloaded from cache, and that reload flows through
 * dealGroupDataChange again.
 */
package com.privovio.cunstomgroup.page.customgroup

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.cunstomgroup.R
import com.privovio.cunstomgroup.ext.BaseViewModelFactory
import com.privovio.cunstomgroup.model.datasource.DataSourceProvider
import com.privovio.cunstomgroup.model.datasource.IContentUpdate
import com.privovio.cunstomgroup.model.datasource.ICustomGroupContent
import com.privovio.cunstomgroup.model.datasource.ICustomGroupHeadContent
import com.privovio.cunstomgroup.model.datasource.remotesource.param.CustomGroupFetchParam
import com.privovio.cunstomgroup.model.group.CustomGroupData
import com.privovio.cunstomgroup.model.search.room.StockSourceType
import com.privovio.cunstomgroup.page.adddialog.AddEntryDialogFragment
import com.privovio.cunstomgroup.page.edit.EditCustomGroupActivity
import com.privovio.cunstomgroup.page.edit.GoToSearchStock
import com.privovio.cunstomgroup.page.edit.ISearchStock
import com.privovio.cunstomgroup.page.search.SearchActivity
import com.privovio.cunstomgroup.page.singledata.IGoToSingleDataPage
import com.privovio.cunstomgroup.page.transterdialog.TransferEntryDialogFragment
import com.privovio.cunstomgroup.pageadapter.CustomGroupFragmentPagerAdapter
import com.privovio.cunstomgroup.stylesetting.adddialog.AddDialogViewStyle
import com.privovio.cunstomgroup.stylesetting.customgroup.CustomGroupViewStyle
import com.privovio.cunstomgroup.stylesetting.edit.EditCustomGroupViewStyle
import com.privovio.cunstomgroup.stylesetting.search.SearchViewStyle
import com.privovio.cunstomgroup.stylesetting.transferdialog.TransferDialogViewStyle
import com.privovio.cunstomgroup.viewmodel.CustomGroupOperationViewModel
import com.privovio.cunstomgroup.viewmodel.DataSourceViewModel
import com.google.android.material.tabs.TabLayout
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

@Deprecated("模組將不繼續維護主頁UI，各App會自己實作。")
abstract class CustomGroupMainFragment<T1 : ICustomGroupContent, T2 : IContentUpdate, T3 : CustomGroupFetchParam, T4 : ICustomGroupHeadContent, T5 : ICustomGroupContent> :
        Fragment(), IProvideDataSource<T1, T2, T3, T4, T5> {
    companion object{
        @JvmStatic
        fun <T1 : ICustomGroupContent, T2 : IContentUpdate, T3 : CustomGroupFetchParam, T4 : ICustomGroupHeadContent, T5 : ICustomGroupContent>
                /**
                 * Gets the concrete fragment from builder.build(), then attaches the builder's
                 * style settings as arguments under the keys that onCreate reads back.
                 */
                newInstance(builder: Builder<T1, T2, T3, T4, T5>): Fragment {
            val fragment = builder.build()
            val bundleArgument = Bundle().apply {
                val customGroupViewStyle = builder.getStyleSetting()
                putParcelable(ARG_GROUP_VIEW_STYLE, customGroupViewStyle)
                putParcelable(ARG_EDIT_VIEW_STYLE, builder.getEditStyleSetting())
                putParcelable(ARG_SEARCH_VIEW_STYLE, builder.getSearchStyleSetting())
                putParcelable(ARG_ADD_DIALOG_VIEW_STYLE, builder.getAddDialogStyleSetting())
                putParcelable(ARG_TRANSFER_ENTRY_DIALOG_VIEW_STYLE, builder.getTransferStyleSetting())
            }
            fragment.arguments = bundleArgument
            return fragment
        }

        /**
         * Each key must match the key read in onCreate, or that style silently falls back to its
         * default instance.
         */
        private const val ARG_GROUP_VIEW_STYLE = "arg_customGroup_view_style"
        private const val ARG_EDIT_VIEW_STYLE = "arg_edit_view_style"
        private const val ARG_SEARCH_VIEW_STYLE = "arg_search_view_style"
        private const val ARG_ADD_DIALOG_VIEW_STYLE = "arg_addDialog_view_style"
        private const val ARG_TRANSFER_ENTRY_DIALOG_VIEW_STYLE = "arg_transferDialog_view_style"
        /**
         * Request codes for startActivityForResult; onActivityResult treats both the same way.
         */
        private const val EDIT_ACTION = 800
        private const val SEARCH_ACTION = 900
    }

    /**
     * Only build() must be implemented, because every style getter returns a freshly constructed
     * default style unless it is overridden.
     */
    interface Builder<T1 : ICustomGroupContent, T2 : IContentUpdate, T3 : CustomGroupFetchParam, T4 : ICustomGroupHeadContent, T5 : ICustomGroupContent> {

        fun build(): CustomGroupMainFragment<T1, T2, T3, T4, T5>

        //取得主要style設定
        fun getStyleSetting(): CustomGroupViewStyle {
            return CustomGroupViewStyle()
        }

        //取得edit頁style設定
        fun getEditStyleSetting(): EditCustomGroupViewStyle {
            return EditCustomGroupViewStyle()
        }

        fun getSearchStyleSetting(): SearchViewStyle {
            return SearchViewStyle()
        }

        fun getAddDialogStyleSetting(): AddDialogViewStyle {
            return AddDialogViewStyle()
        }

        fun getTransferStyleSetting(): TransferDialogViewStyle {
            return TransferDialogViewStyle()
        }
    }

    /**
     * Set in onCreate, then shared by the edit screen intent and by every group page through the
     * pager adapter.
     */
    private lateinit var iSearchStock: ISearchStock

    private lateinit var mainGroupViewStyle: CustomGroupViewStyle

    private lateinit var editViewStyle: EditCustomGroupViewStyle

    private lateinit var searchViewStyle: SearchViewStyle

    private lateinit var addDialogViewStyle: AddDialogViewStyle

    /**
     * Koin creates this lazily with the subclass's api param and the TW source type, so
     * getApiParam must be usable at first access, which here is onViewCreated.
     */
    protected val customGroupViewModel: CustomGroupOperationViewModel by viewModel {
        parametersOf(
                getApiParam(),
                StockSourceType.TW
        )
    }

    /**
     * Factory lambda that packs a content provider, a fetch helper and a data-receive handler into
     * a DataSourceProvider, passing each by name.
     */
    private val dataSourceProviderBuilder: DataSourceProvider.Builder<T1, T2, T3, T4, T5> = DataSourceProvider.Builder { contentProvider,
                                                                                                                       iFetchStockData,
                                                                                                                       dataSourceViewModelDeal ->
        DataSourceProvider(
                contentProvider = contentProvider,
                fetchHelper = iFetchStockData,
                onDataReceiveProvider = dataSourceViewModelDeal
        )
    }

    @Suppress("UNCHECKED_CAST")
    protected val dataSourceViewModel: DataSourceViewModel<T1, T2, T3, T4, T5> by lazy {
        // ViewModelProvider scoped to this fragment reuses an existing instance, so the factory
        // lambda runs only when none exists yet; the cast restores the generic type lost by the
        // class key.
        ViewModelProvider(this, BaseViewModelFactory {
            // contentProvider and fetchHelper come from IProvideDataSource. They are read
            // lazily on first access, not when the fragment is built.
            DataSourceViewModel(this.contentProvider, this.fetchHelper)
        })[DataSourceViewModel::class.java] as DataSourceViewModel<T1, T2, T3, T4, T5>
    }

    //get api param
    abstract fun getApiParam(): MemberApiParam

    /**
     * Called in onCreate for the search helper and again on each search click.
     */
    abstract fun getIntentCreator(): IGoToSingleDataPage

    /**
     * Called each time a new pager adapter is created in dealGroupDataChange.
     */
    protected abstract fun getFragmentBuilder(): SingleCustomGroupPageFragment.Builder<T1, T2, T3, T4, T5>

    /**
     * Recreated whenever the pager of the current view does not already hold it.
     */
    private lateinit var groupPageAdapter: CustomGroupFragmentPagerAdapter<T1, T2, T3, T4, T5>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are required: with none, the style fields and iSearchStock stay unset and the
        // first read of them in onViewCreated throws.
        arguments?.also { bundle ->
            this.mainGroupViewStyle = bundle.getParcelable(ARG_GROUP_VIEW_STYLE) ?: CustomGroupViewStyle()
            this.editViewStyle = bundle.getParcelable(ARG_EDIT_VIEW_STYLE) ?: EditCustomGroupViewStyle()
            this.searchViewStyle = bundle.getParcelable(ARG_SEARCH_VIEW_STYLE) ?: SearchViewStyle()
            this.addDialogViewStyle = bundle.getParcelable(ARG_ADD_DIALOG_VIEW_STYLE) ?: AddDialogViewStyle()
            this.transferDialogViewStyle = bundle.getParcelable(ARG_TRANSFER_ENTRY_DIALOG_VIEW_STYLE) ?: TransferDialogViewStyle()
            // Built after searchViewStyle is assigned because it captures that style.
            this.iSearchStock =
                    GoToSearchStock(stockSourceType = StockSourceType.TW, searchViewStyle = this.searchViewStyle, intentCreator = this.getIntentCreator())
        }
    }

    /**
     * attachToRoot is false because the fragment manager attaches the returned view itself.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_customgroup_main_customgroup_library, container, false)
    }

    /**
     * Read only when the edit screen is launched.
     */
    private lateinit var transferDialogViewStyle: TransferDialogViewStyle

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //toolBar設定
        (activity as? AppCompatActivity)?.also { appCompatActivity ->
            val toolBar = appCompatActivity.findViewById<Toolbar>(R.id.custom_group_main_toolbar)
            appCompatActivity.setSupportActionBar(toolBar)
            appCompatActivity.title = ""
        }

        // initStyle needs the inflated view, so it runs here and not in onCreate.
        initStyle()

        //設定搜尋touch區域
        requireView().findViewById<View>(R.id.add_customGroup_stock_touch_view).setOnClickListener {
            // The selected tab index is passed as the group position, so the search screen knows
            // which group it works on.
            val intent = SearchActivity.createIntent(
                    context = requireContext(),
                    apiParam = this.getApiParam(),
                    position = requireView().findViewById<TabLayout>(R.id.custom_group_main_tabLayout).selectedTabPosition,//選擇哪一個群組
                    stockSourceType = StockSourceType.TW,
                    searchStyle = searchViewStyle,
                    intentCreator = getIntentCreator(),
                    iAddStock = AddEntryDialogFragment.Factory(addDialogViewStyle)
            )
            // The result is handled in onActivityResult under SEARCH_ACTION.
            startActivityForResult(intent, SEARCH_ACTION)
        }

        //設定編輯進入頁面
        requireView().findViewById<View>(R.id.edit_customGroup_touch_view).setOnClickListener {
            // Opens at the pager's current item; the transfer dialog factory carries its own
            // style.
            val intent = EditCustomGroupActivity.createIntent(
                    context = requireContext(),
                    apiParam = this.getApiParam(),
                    position = requireView().findViewById<ViewPager>(R.id.custom_group_main_viewPager).currentItem,
                    sourceType = StockSourceType.TW,
                    iSearchStock = iSearchStock,
                    editViewStyle = editViewStyle,
                    iTransfer = TransferEntryDialogFragment.Factory(transferDialogViewStyle)
            )
            startActivityForResult(Intent(intent), EDIT_ACTION)
        }

        // The fetch starts on every onViewCreated, and both observers are tied to
        // viewLifecycleOwner, so they stop with the view and are added again for a new one.
        customGroupViewModel.apply {
            fetchKeyNameMap()
            fetchCustomGroupFromServer()
            // LiveData hands its latest value to a newly active observer, so a recreated view also
            // receives the last group list.
            groupData.observe(viewLifecycleOwner, Observer {
                dealGroupDataChange(it)
            })
            // Because nothing reacts here, the pager keeps showing its previous list.
            getCustomGroupError.observe(viewLifecycleOwner, Observer {
                //取得自選股資料錯誤時不處理
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result code, such as a cancel, leaves the shown data unchanged.
        if (requestCode == EDIT_ACTION || requestCode == SEARCH_ACTION) {
            // The refresh reaches dealGroupDataChange through groupData, which updates the
            // existing adapter in place.
            if (resultCode == Activity.RESULT_OK) {
                //重新刷新本地資料
                customGroupViewModel.refreshUIFromCache()
            }
        }
    }

    /**
     * The style fields hold resource IDs, so every color is resolved through
     * ContextCompat.getColor against the current context.
     */
    private fun initStyle() {
        //背景顏色
        view?.apply {
            // setBackgroundResource takes a resource ID, so backgroundColor may name either a
            // color or a drawable.
            this.setBackgroundResource(mainGroupViewStyle.backgroundColor)
        }

        //title textView
        requireView().findViewById<TextView>(R.id.custom_group_main_title_textView).apply {
            // setText with an Int means the title is a string resource ID.
            setText(mainGroupViewStyle.toolbarStyle.title)
            setTextColor(ContextCompat.getColor(requireContext(), mainGroupViewStyle.toolbarStyle.titleColor))
        }

        //edit imageview
        requireView().findViewById<ImageView>(R.id.edit_customGroup_imageView).apply {
            this.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), mainGroupViewStyle.toolbarStyle.editStockIconColor))
        }

        //search imageview
        requireView().findViewById<ImageView>(R.id.add_customGroup_stock_imageView).apply {
            this.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), mainGroupViewStyle.toolbarStyle.searchStockIconColor))
        }


        //tabLayout
        requireView().findViewById<TabLayout>(R.id.custom_group_main_tabLayout).apply {
            // setTabTextColors takes the normal color first and the selected color second.
            setTabRippleColorResource(mainGroupViewStyle.tabLayoutViewStyle.tabRippleColor)
            setSelectedTabIndicatorColor(ContextCompat.getColor(requireContext(), mainGroupViewStyle.tabLayoutViewStyle.tabIndicatorColor))
            setTabTextColors(
                    ContextCompat.getColor(requireContext(), mainGroupViewStyle.tabLayoutViewStyle.unselectedTabTextColor),
                    ContextCompat.getColor(requireContext(), mainGroupViewStyle.tabLayoutViewStyle.selectedTabTexColor)
            )
        }
    }

    /*region 解析自選股回來的群組資訊*/
    private fun dealGroupDataChange(customGroupDataList: List<CustomGroupData>?) {
        //有拿到資料
        customGroupDataList?.also {
            // Read before any change so the selection can be restored; TabLayout reports -1 when
            // no tab is selected, and the fallback to 0 applies only when the view lookup gives
            // null.
            val selectedPosition = requireView().findViewById<TabLayout>(R.id.custom_group_main_tabLayout)?.selectedTabPosition ?: 0
            // The adapter is built on the first non-null list for each view, when the pager does
            // not hold it yet. Later lists replace its data through dataListChange, so the pager
            // and tab setup run once per view.
            if (this::groupPageAdapter.isInitialized &&
                    requireView().findViewById<ViewPager>(R.id.custom_group_main_viewPager)?.adapter === groupPageAdapter) {
                // Replaces the adapter's data while the pager keeps the same adapter instance.
                groupPageAdapter.dataListChange(customGroupDataList)
                // Example: with three groups and tab 2 selected, deleting one group gives size 2;
                // since 2 >= 2, the pager jumps to page 0.
                if (selectedPosition >= customGroupDataList.size) {
                    //選擇位置超出群組數量時，直接拉回第一頁。
                    requireView().findViewById<TabLayout>(R.id.custom_group_main_tabLayout).post {
                        requireView().findViewById<ViewPager>(R.id.custom_group_main_viewPager)?.setCurrentItem(0)
                    }
                } else {
                    // Posted so that it runs after the tab layout has rebuilt its tabs from the
                    // changed adapter.
                    requireView().findViewById<TabLayout>(R.id.custom_group_main_tabLayout).post {
                        // Selects a neighbour first and then the original tab, so the selection
                        // really changes instead of re-selecting the current tab. Example: with
                        // size 4 and tab 3 selected, 3 + 1 >= 4 gives neighbour 2, then tab 3;
                        // with tab 1 selected, the neighbour is 2, then tab 1.
                        val selectedIndicator = if (selectedPosition + 1 >= customGroupDataList.size) selectedPosition - 1 else selectedPosition + 1
                        requireView().findViewById<TabLayout>(R.id.custom_group_main_tabLayout).getTabAt(selectedIndicator)?.select()
                        requireView().findViewById<TabLayout>(R.id.custom_group_main_tabLayout).getTabAt(selectedPosition)?.select()
                    }
                }
            } else {
                // childFragmentManager makes the group pages children of this fragment; the
                // adapter gets a mutable copy of the list.
                groupPageAdapter = CustomGroupFragmentPagerAdapter<T1, T2, T3, T4, T5>(
                        childFragmentManager,
                        customGroupDataList.toMutableList(),
                        fragmentBuilder = getFragmentBuilder(),
                        styleSetting = mainGroupViewStyle,
                        editViewStyle = editViewStyle,
                        iSearchStock = iSearchStock
                ).also {
                    // setupWithViewPager creates one tab per adapter page, so it must follow the
                    // adapter assignment.
                    requireView().findViewById<ViewPager>(R.id.custom_group_main_viewPager)?.apply {
                        this.adapter = it
                    }

                    //設定tabLayout
                    requireView().findViewById<TabLayout>(R.id.custom_group_main_tabLayout)?.setupWithViewPager(
                            requireView().findViewById(R.id.custom_group_main_viewPager)
                    )
                }
                //設定預設點選
                if (customGroupDataList.isNotEmpty()) {
                    // Skipped for an empty list, where the pager has no page to select.
                    requireView().findViewById<ViewPager>(R.id.custom_group_main_viewPager)?.setCurrentItem(selectedPosition)
                }
            }
        }
    }
    /*endregion*/
}
