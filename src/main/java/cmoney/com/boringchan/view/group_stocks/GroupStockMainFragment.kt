/*
 * Shows the user's custom stock groups as a tab row over one shared stock table, with four views
 * of that table (price-volume, chip focus, net buy/sell, basic info) picked by a radio group.
 * GroupStockMainViewModel, shared with the host activity, holds the selected group docNo and the
 * filtered symbol list; CustomGroupOperationViewModel supplies the list of groups. Calls run in a
 * fixed order: onCreateView inflates the layout and sets the main RecyclerView, then
 * onEnterAnimationEnd loads or restores the four child fragments and calls bindData and
 * setListener. Search, edit and community screens are opened for a result, and onActivityResult
 * reloads data after they return.
 */
package cmoney.com.boringchan.view.group_stocks

import android.app.Activity
import android.content.Intent
import android.liqi.com.library.cmoney.client.model.UserProfile
import android.liqi.com.library.cmoney.client.service.UserService
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cmoney.com.boringchan.R
import cmoney.com.boringchan.extension.isPro
import cmoney.com.boringchan.extension.startWithoutTabs
import cmoney.com.boringchan.service.AnalyticService
import cmoney.com.boringchan.service.billing.IAPHelper
import cmoney.com.boringchan.utility.IStartPageWithoutTab
import cmoney.com.boringchan.utility.MessageDialog
import cmoney.com.boringchan.utils.Enums
import cmoney.com.boringchan.utils.IStartSymbolDetail
import cmoney.com.boringchan.utils.RecyclerViewSyncHelper
import cmoney.com.boringchan.utils.SortingHelper
import cmoney.com.boringchan.view.BaseFragment
import cmoney.com.boringchan.view.custom.Navigation
import cmoney.com.boringchan.view.custom.PriceVolumeAdapter
import cmoney.com.boringchan.view.custom.chipstatus.BasicInfoAdapter
import cmoney.com.boringchan.view.custom.chipstatus.ChipFocusAdapter
import cmoney.com.boringchan.view.custom.chipstatus.NetBuySellAdapter
import cmoney.com.boringchan.view.group_stocks.new_.GoToBoringChanSingleStock
import cmoney.com.boringchan.view.more.CommunityBaseActivity
import cmoney.com.boringchan.view.stock_detail.StockDetailMainFragment
import cmoney.com.boringchan.viewModel.CommunityNotifiedViewModel
import cmoney.com.boringchan.viewModel.GroupStockMainViewModel

import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.cunstomgroup.model.group.CustomGroupData
import com.privovio.cunstomgroup.model.search.room.StockSourceType
import com.privovio.cunstomgroup.page.edit.EditCustomGroupActivity
import com.privovio.cunstomgroup.page.search.SearchActivity
import com.privovio.cunstomgroup.stylesetting.ButtonStyleSetting
import com.privovio.cunstomgroup.stylesetting.TabLayoutStyle
import com.privovio.cunstomgroup.stylesetting.edit.EditCustomGroupGroupCellStyle
import com.privovio.cunstomgroup.stylesetting.edit.EditCustomGroupStockCellStyle
import com.privovio.cunstomgroup.stylesetting.edit.EditCustomGroupViewStyle
import com.privovio.cunstomgroup.viewmodel.CustomGroupOperationViewModel
import com.google.android.material.tabs.TabLayout

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject

import me.yokeyword.fragmentation.SupportFragment

import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * Serves as its own detail launcher, page starter and sorting source, so the adapters it builds
 * can send row taps back to it.
 */
class GroupStockMainFragment : BaseFragment(), IStartSymbolDetail,
    IStartPageWithoutTab, SortingHelper.ISortingRefresh {

    /**
     * Created in each onCreateView, and its recyclerViews list is cleared in onDestroyView.
     */
    private var syncScrollHelper: RecyclerViewSyncHelper? = null
    /**
     * Colour, dimension and style resource ids only; the object is built once per fragment and
     * passed unchanged to EditCustomGroupActivity from the left navigation button.
     */
    private val stockManEditCustomGroupViewStyle =
        EditCustomGroupViewStyle(
            backgroundColor = R.color.edit_custom_group_background,
            addStockSuggestTextColor = R.color.edit_custom_group_standard_text_color,
            editToolbarTabLayoutStyle = TabLayoutStyle(
                selectedTabTexColor = android.R.color.white,
                unselectedTabTextColor = R.color.edit_custom_group_toolbar_unselected_tab_text_color,
                tabRippleColor = R.color.edit_custom_group_toolbar_tab_ripple_color,
                tabIndicatorColor = R.color.edit_custom_group_toolbar_tab_indicator_color
            ),
            editStockListTabLayoutStyle = TabLayoutStyle(
                selectedTabTexColor = R.color.edit_custom_group_pager_selected_tab_text_color,
                unselectedTabTextColor = R.color.edit_custom_group_pager_unselected_tab_text_color,
                tabRippleColor = R.color.edit_custom_group_toolbar_tab_ripple_color,
                tabIndicatorColor = R.color.edit_custom_group_toolbar_tab_indicator_color
            ),
            addStockButtonStyle = ButtonStyleSetting(
                enableBackgroundColor = R.color.edit_custom_group_add_stock_selected_button_enable_background_color,
                activeBackgroundColor = R.color.edit_custom_group_add_stock_selected_button_active_background_color,
                unableBackgroundColor = R.color.edit_custom_group_add_stock_selected_button_unable_background_color,
                enableTextColor = R.color.edit_custom_group_add_stock_selected_button_enable_text_color,
                activeTextColor = R.color.edit_custom_group_add_stock_selected_button_enable_text_color,
                unableTextColor = R.color.edit_custom_group_add_stock_selected_button_disable_text_color,
                activeBorderColor = R.color.edit_custom_group_add_stock_selected_button_active_background_color,
                enableBorderColor = R.color.edit_custom_group_add_stock_selected_button_enable_background_color,
                unableBorderColor = R.color.edit_custom_group_add_stock_selected_button_disable_text_color,
                borderWidth = R.dimen.button_border_width
            ),
            addGroupButtonStyle = ButtonStyleSetting(
                enableBackgroundColor = R.color.edit_custom_group_add_stock_selected_button_enable_background_color,
                activeBackgroundColor = R.color.edit_custom_group_add_stock_selected_button_active_background_color,
                unableBackgroundColor = R.color.edit_custom_group_add_stock_selected_button_unable_background_color,
                enableTextColor = R.color.edit_custom_group_add_stock_selected_button_enable_text_color,
                activeTextColor = R.color.edit_custom_group_add_stock_selected_button_enable_text_color,
                unableTextColor = R.color.edit_custom_group_add_stock_selected_button_disable_text_color,
                activeBorderColor = R.color.edit_custom_group_add_stock_selected_button_enable_background_color,
                enableBorderColor = R.color.edit_custom_group_add_stock_selected_button_active_background_color,
                unableBorderColor = R.color.edit_custom_group_add_stock_selected_button_disable_text_color,
                borderWidth = R.dimen.button_border_width
            ),
            editStockCellStyle = EditCustomGroupStockCellStyle(
                backgroundColor = R.color.edit_custom_group_background,
                stockTextColor = R.color.edit_custom_group_standard_text_color,
                divideLineColor = R.color.edit_custom_group_list_divide_line_color
            ),
            editGroupCellStyle = EditCustomGroupGroupCellStyle(
                backgroundColor = R.color.edit_custom_group_background,
                stockTextColor = R.color.edit_custom_group_standard_text_color,
                divideLineColor = R.color.edit_custom_group_list_divide_line_color,
                editButtonStyleSetting = ButtonStyleSetting(
                    enableBackgroundColor = R.color.edit_custom_group_add_stock_selected_button_enable_background_color,
                    activeBackgroundColor = R.color.edit_custom_group_add_stock_selected_button_active_background_color,
                    enableTextColor = R.color.edit_custom_group_standard_text_color,
                    activeTextColor = R.color.edit_custom_group_standard_text_color
                )
            )
        )
    /**
     * Indexed by the TAB_* constants; filled in onEnterAnimationEnd, either with new instances or
     * with the child fragments restored by the fragment manager.
     */
    private val mFragments = arrayOfNulls<SupportFragment>(4)

    /**
     * Koin scopes this to the host activity, so it keeps the selected docNo and position across
     * this fragment's view recreation.
     */
    private val viewModel: GroupStockMainViewModel by sharedViewModel()

    /**
     * Activity-scoped as well; its isNewPost value drives the marker on the navigation's third
     * right icon.
     */
    private val communitySharedNotifiedViewModel: CommunityNotifiedViewModel by sharedViewModel()

    /**
     * The parameter lambda runs only when Koin first creates this fragment-scoped view model, so
     * guid and authToken are read at that moment; orEmpty turns a null value into an empty string.
     */
    private val customGroupOperationViewModel: CustomGroupOperationViewModel by viewModel {
        parametersOf(MemberApiParam(appId = 9, guid = UserService.instance.guid.orEmpty(), authToken = UserService.instance.authToken.orEmpty()), StockSourceType.TW)
    }

    /**
     * Holds the subjectDocIndex subscription; cleared, not disposed, in onDestroyView so a later
     * bindData can add to it again.
     */
    private val disposables = CompositeDisposable()

    /**
     * All four adapters live as long as the fragment, not its view, and receive the same data
     * list; the radio group only changes which one the RecyclerView shows.
     */
    private val priceVolumeAdapter: PriceVolumeAdapter
    private val netBuySellAdapter: NetBuySellAdapter
    private val chipFocusAdapter: ChipFocusAdapter
    private val basicAdapter: BasicInfoAdapter

    /**
     * Adapters are built here and not in the declarations, so that this fragment can be passed
     * under its two interface types.
     */
    init {
        // The explicit interface types choose which callback role of this fragment each
        // constructor parameter gets.
        val iStartSymbolDetail: IStartSymbolDetail = this
        val iStartPageWithoutTab: IStartPageWithoutTab = this

        // Only the price-volume adapter gets the fragment a third time, as its fourth argument.
        priceVolumeAdapter =
            PriceVolumeAdapter(Enums.MainTableMode.GROUP_STOCK, iStartSymbolDetail, iStartPageWithoutTab, this)
        netBuySellAdapter = NetBuySellAdapter(iStartSymbolDetail, iStartPageWithoutTab, Enums.MainTableMode.GROUP_STOCK)
        chipFocusAdapter = ChipFocusAdapter(iStartSymbolDetail, iStartPageWithoutTab, Enums.MainTableMode.GROUP_STOCK)
        basicAdapter = BasicInfoAdapter(iStartSymbolDetail, iStartPageWithoutTab, Enums.MainTableMode.GROUP_STOCK)
    }

    /**
     * Every page an adapter asks to open is started outside the tab container.
     */
    override fun start(fragment: SupportFragment) = startWithoutTabs(fragment)

    /**
     * Opens the stock detail for the tapped code with its sibling codes and the current group
     * docNo; relayCurrentDocNo must already hold a value, or the !! throws.
     */
    override fun startDetail(code: String, name: String?, targetCollection: ArrayList<String>) {
        startWithoutTabs(
            StockDetailMainFragment.newInstance(
                code,
                targetCollection,
                viewModel.relayCurrentDocNo.value!!
            )
        )
    }

    /**
     * Always NONE, whatever viewModel.currentSortingMethod holds.
     */
    override val currentSortingMethod: SortingHelper.SortingMethod
        get() = SortingHelper.SortingMethod.NONE

    /**
     * Only the layout and the list are set up here; data binding and listeners wait for
     * onEnterAnimationEnd.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        syncScrollHelper = RecyclerViewSyncHelper()
        val view = inflater.inflate(R.layout.fragment_custom_group_main, container, false)
        setView(view)

        return view
    }

    /**
     * Wires the community marker and gives the main list its layout manager and its first adapter,
     * the price-volume one that out_radioButton selects again later.
     */
    private fun setView(view: View) {
        //communityViewModel
        communitySharedNotifiedViewModel.isNewPost.observe(
            viewLifecycleOwner,
            Observer {
                // The navigation and image views are looked up again on each emission, so the
                // observer keeps no view references.
                Log.d(TAG, "CommunityViewModel observe new post = $it")
                val navigation: Navigation = view.findViewById(R.id.navigation)
                val rightImageView: ImageView = navigation.findViewById(R.id.right_3_imageView)
                rightImageView.isActivated = it
            })
        // A vertical LinearLayoutManager is required, because the radio listener casts to it to
        // save and restore the scroll position.
        view.findViewById<RecyclerView>(R.id.recyclerView_main).layoutManager =
            LinearLayoutManager(view.context)
        view.findViewById<RecyclerView>(R.id.recyclerView_main).setHasFixedSize(true)
        view.findViewById<RecyclerView>(R.id.recyclerView_main).adapter = priceVolumeAdapter
        view.findViewById<RecyclerView>(R.id.recyclerView_main).addOnScrollListener(object : RecyclerView.OnScrollListener() {})
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * Runs after the enter transition, so child fragments are loaded and observers attached only
     * once the page has finished animating in.
     */
    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)

        // A non-null result means the fragment manager already restored the children, such as
        // after recreation, so new instances would duplicate them.
        val fragment = findChildFragment(GroupStockPriceVolumeFragment::class.java)
        if(fragment == null){
            mFragments[TAB_PRICE_AMOUNT] = GroupStockPriceVolumeFragment.newInstance()
            mFragments[TAB_CHIPS_FOCUS] = GroupStockChipFocusFragment.newInstance()
            mFragments[TAB_CORPORATE_BUY_SELL] = GroupStockNetBuySellFragment.newInstance()
            mFragments[TAB_BASIC] = GroupStockBasicInfoFragment.newInstance()

            // Adds all four children to the container and shows the one at TAB_PRICE_AMOUNT; the
            // others start hidden until showHideFragment picks them.
            loadMultipleRootFragment(R.id.group_stock_main_container_fl,
                TAB_PRICE_AMOUNT, mFragments[TAB_PRICE_AMOUNT],
                mFragments[TAB_CHIPS_FOCUS],
                mFragments[TAB_CORPORATE_BUY_SELL],
                mFragments[TAB_BASIC]
            )
        } else {
            // Restored children are found by class, so each TAB_* slot points again at the
            // instance actually attached.
            mFragments[TAB_PRICE_AMOUNT] = fragment
            mFragments[TAB_CHIPS_FOCUS] = findChildFragment(GroupStockChipFocusFragment::class.java)
            mFragments[TAB_CORPORATE_BUY_SELL] = findChildFragment(GroupStockNetBuySellFragment::class.java)
            mFragments[TAB_BASIC] = findChildFragment(GroupStockBasicInfoFragment::class.java)
        }

        // Binding runs only while the fragment has a view; with no view, neither observers nor
        // listeners are set.
        view?.let {
            bindData(it)
            setListener(it)
        }
    }

    /**
     * Sets up four observers and one Rx subscription that feed group tabs, table rows, the empty
     * label and the sorting toast.
     */
    private fun bindData(view: View) {
        // Each new group list rebuilds the whole tab row from scratch.
        customGroupOperationViewModel.groupData.observe(
            viewLifecycleOwner,
            { data: List<CustomGroupData> ->
                Log.d(TAG, "customGroupOperationViewModel $data")
                val tab: TabLayout = view.findViewById(R.id.tabLayout_group_name)
                tab.removeAllTabs()
                // Read before the tabs are rebuilt, because adding the first tab selects it and,
                // through the listener from setListener, can overwrite relayCurrentDocNo.
                val currentDocNo = viewModel.relayCurrentDocNo.value

                var selectTab: TabLayout.Tab? = null
                data.forEach {
                    val newTab = tab.newTab()
                    newTab.tag = it.docNo
                    newTab.text = it.docName
                    // A tab is chosen only when its docNo matches the saved one; for groups 5, 7
                    // and 9 with 7 saved, the tab for 7 is selected, and if no group matches, the
                    // first tab stays selected.
                    if (currentDocNo != null && it.docNo == currentDocNo) {
                        selectTab = newTab
                    }
                    tab.addTab(newTab)
                }
                // Selecting after the loop means only the final choice fires the tab listener,
                // once.
                selectTab?.select()
                view.findViewById<TabLayout>(R.id.tabLayout_group_name).selectedTabPosition
            })

        // subjectDocIndex is static, so changeDocIndex from anywhere in the app moves this
        // fragment's tab; as a PublishSubject it drops indices emitted before this subscription
        // exists.
        val autoFocusUpdateGroupSubscribe = subjectDocIndex.subscribe {
            // An index with no tab makes getTabAt return null, and nothing is selected.
            val tab: TabLayout = this@GroupStockMainFragment.view!!.findViewById(R.id.tabLayout_group_name)
            tab.getTabAt(it)?.select()
        }
        autoFocusUpdateGroupSubscribe.addTo(disposables)

        //update data to table
        viewModel.liveDataFilteredSymbols.observe(this, Observer {
            // Stops any fling first, then gives the same list to all four adapters, so switching
            // tabs later shows current rows without fetching again.
            this@GroupStockMainFragment.view!!.findViewById<RecyclerView>(R.id.recyclerView_main).stopScroll()
            priceVolumeAdapter.datas = it
            priceVolumeAdapter.notifyDataSetChanged()
            netBuySellAdapter.datas = it
            netBuySellAdapter.notifyDataSetChanged()
            chipFocusAdapter.datas = it
            chipFocusAdapter.notifyDataSetChanged()
            basicAdapter.datas = it
            basicAdapter.notifyDataSetChanged()
        })

        // The value is an Android View visibility constant, applied to the empty-group label as it
        // is.
        viewModel.liveDataGroupEmptyLabelVisibility
            .observe(this, Observer {
                view.findViewById<LinearLayout>(R.id.label_group_empty_main).visibility = it
            })

        // A toast for the new sort method appears only while isToastShow is true.
        viewModel.currentSortingMethod.observe(viewLifecycleOwner, {
            if( viewModel.isToastShow.value == true){
                Toast.makeText(requireContext(), it.textResId, Toast.LENGTH_SHORT).show()
            }
        })
    }

    //setListener
    private fun setListener(v: View) {
        // The tab listener, radio listener, navigation buttons and empty label all read or update
        // the shared view model or open other screens.
        v
            .findViewById<TabLayout>(R.id.tabLayout_group_name)
            .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab?) {}

                override fun onTabUnselected(tab: TabLayout.Tab?) {}

                // Each tag holds a group docNo set in bindData; tabs whose tag is not an Int leave
                // the view model unchanged.
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    val tag = tab?.tag
                    if (tag is Int) {
                        viewModel.relayCurrentDocNo.accept(tag)
                        // The position is stored so the edit screen can open on the same group.
                        viewModel.setCurrentPosition(tab!!.position)
                    }
                }
            })

        // Switching views keeps the reader's place: it saves the visible range from the old
        // adapter, swaps adapters and children, then scrolls back.
        v.findViewById<RadioGroup>(R.id.radio_group)
            .setOnCheckedChangeListener { _, checkedId ->
                view!!.findViewById<RecyclerView>(R.id.recyclerView_main).stopScroll()
                /*save view position*/
                val layoutManager = view!!.findViewById<RecyclerView>(R.id.recyclerView_main).layoutManager as LinearLayoutManager
                // Captured before the adapter swap, while these views still belong to the old
                // layout.
                val firstCompleteVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition()
                val firstCompleteVisibleItem = layoutManager.findViewByPosition(firstCompleteVisibleItemPosition)
                // The last visible row, even partly shown, tells whether the list was scrolled to
                // its end.
                val lastItemPostion = layoutManager.findLastVisibleItemPosition()
                val lastItem = layoutManager.findViewByPosition(lastItemPostion)

                //check auth
                val profile = UserService.instance.userSubject.value as UserProfile?
                if ((checkedId == R.id.price_radioButton || checkedId == R.id.radio_2 || checkedId == R.id.radio_3) && profile != null &&
                    profile?.authState?.isPro() == false
                ) {
                    // Reached only for the chip, net buy/sell and basic tabs when a profile exists
                    // and isPro() returns false; a null profile or null authState skips this gate.
                    showIAPDialog(checkedId)
                    //back to default radio id
                    view?.findViewById<RadioButton>(R.id.out_radioButton)?.isChecked = true
                    // Checking out_radioButton re-enters this listener with that id, which shows
                    // the price-volume view, so the gated call stops here.
                    return@setOnCheckedChangeListener
                }
                // Each branch shows its child fragment, logs its TAB_* index and puts the matching
                // adapter on the shared RecyclerView.
                when (checkedId) {
                    R.id.out_radioButton -> {
                        showHideFragment(mFragments[TAB_PRICE_AMOUNT])
                        AnalyticService.logCustomGroupPickUpPageChangeTab(TAB_PRICE_AMOUNT)
                        val adapter = priceVolumeAdapter
                        view!!.findViewById<RecyclerView>(R.id.recyclerView_main).adapter = adapter
                        priceVolumeAdapter.notifyDataSetChanged()
                    }
                    R.id.price_radioButton -> {
                        showHideFragment(mFragments[TAB_CHIPS_FOCUS])

                        AnalyticService.logCustomGroupPickUpPageChangeTab(TAB_CHIPS_FOCUS)
                        val adapter = chipFocusAdapter
                        view!!.findViewById<RecyclerView>(R.id.recyclerView_main).adapter = adapter
                        chipFocusAdapter.notifyDataSetChanged()
                    }
                    R.id.radio_2 -> {
                        showHideFragment(mFragments[TAB_CORPORATE_BUY_SELL])

                        AnalyticService.logCustomGroupPickUpPageChangeTab(TAB_CORPORATE_BUY_SELL)
                        val adapter = netBuySellAdapter
                        view!!.findViewById<RecyclerView>(R.id.recyclerView_main).adapter = adapter
                        netBuySellAdapter.notifyDataSetChanged()
                    }
                    R.id.radio_3 -> {
                        showHideFragment(mFragments[TAB_BASIC])

                        AnalyticService.logCustomGroupPickUpPageChangeTab(TAB_BASIC)
                        val adapter = basicAdapter
                        view!!.findViewById<RecyclerView>(R.id.recyclerView_main).adapter = adapter
                        basicAdapter.notifyDataSetChanged()
                    }
                }

                /*set view position*/
                view!!.findViewById<RecyclerView>(R.id.recyclerView_main).scrollToPosition(firstCompleteVisibleItemPosition)
                // Restoring is skipped when either saved row had no view, as with an empty list.
                if (firstCompleteVisibleItem != null && lastItem != null) {
                    // Applies only when the list was scrolled to its last row, so the restored
                    // offset must not push past the end.
                    if (lastItemPostion == layoutManager.itemCount - 1) {
                        val firstCompleteTop = firstCompleteVisibleItem.top
                        val lastItemBottom = lastItem.bottom
                        // Example: height 1000, first top 100, last bottom 1050; 100 > 50 holds,
                        // so it scrolls by 1000 − 1050 = −50.
                        if (firstCompleteTop > lastItemBottom - view!!.findViewById<RecyclerView>(R.id.recyclerView_main).height
                        ) {
                            view!!.findViewById<RecyclerView>(R.id.recyclerView_main).scrollBy(
                                0,
                                view!!.findViewById<RecyclerView>(R.id.recyclerView_main).height - lastItem.bottom
                            )
                        } else {
                            // Example: first top 30, last bottom 1300, height 1000; 30 > 300
                            // fails, so it scrolls by −30, the first row's saved offset.
                            view!!.findViewById<RecyclerView>(R.id.recyclerView_main).scrollBy(
                                0,
                                -firstCompleteVisibleItem.top
                            )
                        }
                    } else {
                        // Not at the end: the first fully visible row's saved top alone sets the
                        // offset.
                        view!!.findViewById<RecyclerView>(R.id.recyclerView_main).scrollBy(
                            0,
                            -firstCompleteVisibleItem.top
                        )
                    }
                }
            }

        // Opens stock search for adding stocks to a group; the result comes back under
        // SEARCH_ACTION.
        v.findViewById<Navigation>(R.id.navigation)
            .rightButtonClickListener = View.OnClickListener {
                // Builds the member parameters only when both guid and authToken are non-null;
                // otherwise the click does nothing.
                val apiParam = UserService.instance.guid?.let {
                    UserService.instance.authToken?.let { it1 ->
                        MemberApiParam(
                            9,
                            it,
                            it1
                        )
                    }
                }

                // The analytics entry point is recorded only when search actually opens.
                apiParam?.let {
                    startActivityForResult(
                        SearchActivity.createIntent(
                            requireContext(),
                            it,
                            0,
                            StockSourceType.TW,
                            GoToBoringChanSingleStock()
                        )
                        , SEARCH_ACTION
                    )

                    AnalyticService.setAddingGroupStockPort(AnalyticService.FromPage.GROUP_STOCK)
                }
            }
        // Opens the group editor on the group last stored with setCurrentPosition.
        v.findViewById<Navigation>(R.id.navigation)
            .leftButtonClickListener = View.OnClickListener {
                val apiParam = UserService.instance.guid?.let {
                    UserService.instance.authToken?.let { it1 ->
                        MemberApiParam(
                            9,
                            it,
                            it1
                        )
                    }
                }
                // Position 0 is used when the view model holds no position yet.
                val mCurrentTabPosition = viewModel?.liveCurrentPosition?.value ?: 0
                apiParam?.let {
                    // EDIT_ACTION equals SEARCH_ACTION, so onActivityResult handles a RESULT_OK
                    // from the editor the same way as one from search.
                    startActivityForResult(
                        EditCustomGroupActivity.createIntent(
                            requireContext(),
                            it,
                            mCurrentTabPosition,
                            StockSourceType.TW,
                            editViewStyle = stockManEditCustomGroupViewStyle
                        ), EDIT_ACTION
                    )
                }
            }
        // Opens the community screen with no login check; on return, onActivityResult refreshes
        // the new-post marker.
        v.findViewById<Navigation>(R.id.navigation)
            .rightButton3ClickListener = View.OnClickListener {
                AnalyticService.clickVideoIcon(AnalyticService.ClickVideoFrom.CUSTOM)
                startActivityForResult(
                    CommunityBaseActivity.newInstance(requireContext()),
                    COMMUNITY_ACTION
                )
            }

        //touch empty view
        v.findViewById<LinearLayout>(R.id.label_group_empty_main)
            .setOnClickListener(View.OnClickListener {
                // Tapping the empty-group label opens the same search as the right navigation
                // button, with the same guid and token requirement.
                val apiParam = UserService.instance.guid?.let {
                    UserService.instance.authToken?.let { it1 ->
                        MemberApiParam(
                            9,
                            it,
                            it1
                        )
                    }
                }
                apiParam?.let {
                    startActivityForResult(
                        SearchActivity.createIntent(
                            requireContext(),
                            it,
                            0,
                            StockSourceType.TW,
                            GoToBoringChanSingleStock()
                        )
                        , SEARCH_ACTION
                    )
                    AnalyticService.setAddingGroupStockPort(AnalyticService.FromPage.GROUP_STOCK)
                }
            })
    }

    /**
     * Two separate checks: data is reloaded only for a successful result with code 800, while the
     * community check runs for any result code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == SEARCH_ACTION) {
            Log.d(TAG, "onActivityResult")
            // Reloads the symbol table and fetches the group list again, so the tabs are rebuilt
            // through the groupData observer.
            viewModel.reloadAgain()
            customGroupOperationViewModel.fetchCustomGroupFromServer()
        }

        if (requestCode == COMMUNITY_ACTION) {
            communitySharedNotifiedViewModel.checkIsRemainNew()
        }
    }

    /**
     * Visibility is passed to the shared view model, which starts or stops its updates; these
     * calls come from the fragmentation library's visibility tracking.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        viewModel.onVisible()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        viewModel.onInVisible()
    }

    /**
     * TAB_* values index mFragments and are also the tab numbers sent to analytics.
     */
    companion object {
        const val TAB_PRICE_AMOUNT = 0 //價量
        const val TAB_CHIPS_FOCUS = 1 //籌碼
        const val TAB_CORPORATE_BUY_SELL = 2 //三大法人
        const val TAB_BASIC = 3 //基本資料

        /**
         * Request codes used in startActivityForResult and checked again in onActivityResult.
         */
        const val SEARCH_ACTION = 800
        const val COMMUNITY_ACTION = 700
        const val EDIT_ACTION = 800

        /**
         * One subject shared by all instances of this fragment.
         */
        private val subjectDocIndex = PublishSubject.create<Int>()
        /**
         * Sends the index to every subscribed fragment at once; with none subscribed, the index is
         * lost.
         */
        fun changeDocIndex(index: Int) {
            subjectDocIndex.onNext(index)
        }

        fun newInstance(): GroupStockMainFragment {
            return GroupStockMainFragment()
        }
    }

    /**
     * Cleanup is tied to the view, not the fragment, because the subscription and synced lists
     * refer to views that are now gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        syncScrollHelper?.recyclerViews?.clear()
        // clear keeps the CompositeDisposable usable for the next view, whereas dispose would make
        // it reject new subscriptions.
        disposables.clear()
    }

    /**
     * Required by SortingHelper.ISortingRefresh; this fragment leaves it empty.
     */
    override fun refresh() {}

    /*IAP dialog*/
    private fun showIAPDialog(checkId: Int) {
        // Shown when a non-pro user picks a gated tab; by then the radio group is already set back
        // to price-volume.
        val dialog = MessageDialog(requireContext())
            .setTitle(getString(R.string.vip_user_only))
            .setMessage(getString(R.string.trial_msg_group_stock))
        dialog.addButton(getString(R.string.cancel), MessageDialog.ButtonStyle.CANCEL) {}
        // The subscription page opens whichever id was tapped; analytics is logged only when the
        // id matches one of the three gated tabs.
        dialog.addButton(getString(R.string.know_more), MessageDialog.ButtonStyle.DEFAULT) {
            // Any other id gives null, and the let skips logging.
            when (checkId) {
                R.id.price_radioButton -> AnalyticService.OpenIAPFrom.GroupStockChip
                R.id.radio_2 -> AnalyticService.OpenIAPFrom.GroupStockNetBuySell
                R.id.radio_3 -> AnalyticService.OpenIAPFrom.GroupStockBasicInfo

                else -> null
            }?.let { AnalyticService.logOpenIAP(it) }
            // The fragment itself is passed so the subscription flow is started from this page.
            IAPHelper.showSubscriptionPage(this@GroupStockMainFragment)
        }
        dialog.create()
            .show()
    }
}
