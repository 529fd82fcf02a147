/*
 * Shows one custom stock group as a page: a strip of data tabs, a fixed key column beside a
 * horizontally scrolled data table, placeholder layouts for an empty or oversized stock list, and
 * a loading overlay. onCreate restores the position, styles and search hook from a bundle and
 * takes two view models from the parent fragment, which must implement IProvideDataSource.
 * onViewCreated builds the headers, lists, scroll sync and tabs, then observes the view models.
 * Group data picks the layout, and fetched or cached rows go to subclass hooks. newInstance and
 * onSaveInstanceState both write, through putBundles, the keys that initFromBundle reads.
 */
package com.privovio.cunstomgroup.page.customgroup

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.cunstomgroup.R
import com.privovio.cunstomgroup.ext.BaseViewModelFactory
import com.privovio.cunstomgroup.model.datasource.IContentUpdate
import com.privovio.cunstomgroup.model.datasource.ICustomGroupContent
import com.privovio.cunstomgroup.model.datasource.ICustomGroupHeadContent
import com.privovio.cunstomgroup.model.datasource.remotesource.param.CustomGroupFetchParam
import com.privovio.cunstomgroup.model.group.CustomGroupData
import com.privovio.cunstomgroup.model.search.room.StockSourceType
import com.privovio.cunstomgroup.page.edit.EditCustomGroupActivity
import com.privovio.cunstomgroup.page.edit.ISearchStock
import com.privovio.cunstomgroup.page.singledata.IGoToSingleDataPage
import com.privovio.cunstomgroup.recyclerview.customgroup.DataDisplayAdapter
import com.privovio.cunstomgroup.recyclerview.customgroup.DataKeyDisplayAdapter
import com.privovio.cunstomgroup.stylesetting.ButtonStyleSetting
import com.privovio.cunstomgroup.stylesetting.customgroup.CustomGroupViewStyle
import com.privovio.cunstomgroup.stylesetting.edit.EditCustomGroupViewStyle
import com.privovio.cunstomgroup.viewmodel.CustomGroupOperationViewModel
import com.privovio.cunstomgroup.viewmodel.DataSourceViewModel
import com.privovio.cunstomgroup.viewmodel.SinglePageViewModel

import com.privovio.cunstomgroup.ext.sharedViewModel
import org.koin.core.parameter.parametersOf

import kotlin.math.min

private const val ARG_POSITION = "position_key"
private const val ARG_DATA_TAB_STYLE = "arg_dataTab_style"
private const val ARG_EDIT_VIEW_STYLE = "arg_edit_view_style"

private const val ARG_GO_TO_SEARCH_STOCK = "arg_go_to_search_stock"


/**
 * 單頁自選股的畫面
 * @property dataSourceViewModel 用來取得更新data的ViewModel
 * @property pageStatusViewModel 用來取得頁面狀態的ViewModel
 */
abstract class SingleCustomGroupPageFragment<T1 : ICustomGroupContent, T2 : IContentUpdate, T3 : CustomGroupFetchParam, T4 : ICustomGroupHeadContent, T5 : ICustomGroupContent> :
    Fragment() {
    /**
     * Index of this page's group within customGroupViewModel.groupData. It is also passed to the
     * search and edit screens. It is restored from the bundle and defaults to 0 when the key is
     * absent.
     */
    protected var position: Int = 0
    /**
     * Colours and button styles for the tabs, placeholders and prompts. It is set only when
     * initFromBundle gets a non-null bundle. newInstance always sets arguments, so it is filled
     * before onViewCreated reads it.
     */
    private lateinit var mainViewStyle: CustomGroupViewStyle

    /**
     * 更新畫面與data相關的ViewModel
     */
    protected lateinit var dataSourceViewModel: DataSourceViewModel<T1, T2, T3, T4, T5>

    /**
     * 取得自選股pager資料與排序資料用的ViewModel
     */
    protected val customGroupViewModel: CustomGroupOperationViewModel by sharedViewModel(
        from = { requireParentFragment() },
        parameters = { parametersOf(getApiParam(), StockSourceType.TW) })

    /**
     * 單頁自選股頁面的狀態
     */
    protected lateinit var pageStatusViewModel: SinglePageViewModel
    /**
     * Passed on to EditCustomGroupActivity when the over-limit edit button is tapped. Like
     * mainViewStyle, it falls back to a default instance when the bundle has none.
     */
    private lateinit var editViewStyle: EditCustomGroupViewStyle
    /**
     * Builds the intent for the search screen. initFromBundle throws IllegalArgumentException when
     * a non-null bundle lacks it, so every arguments bundle must carry one.
     */
    private lateinit var searchStock: ISearchStock

    /**
     * Saved state is read first and arguments second, so when both exist the argument values win.
     * Both view models come from the parent fragment's ViewModelProvider, so every page under the
     * same parent gets the same instance. Each factory runs only when the parent has no instance
     * yet.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFromBundle(savedInstanceState)
        initFromBundle(arguments)
        // Without a parent fragment neither lateinit view model is set, and the first access in
        // onViewCreated throws. This fragment therefore has to be added as a child fragment.
        parentFragment?.let { nonNullParentFragment ->
            val factory = BaseViewModelFactory {
                // The bound reference belongs to whichever page created the shared
                // SinglePageViewModel first. Later pages reuse that instance and their own
                // getInitAction is never passed in.
                SinglePageViewModel(this::getInitAction)
            }
            pageStatusViewModel = ViewModelProvider(nonNullParentFragment, factory).get(
                SinglePageViewModel::class.java
            )

            val factory2 = BaseViewModelFactory {
                // The parent must implement IProvideDataSource, or this cast throws. The type
                // arguments are erased, so only the interface itself is checked at this point.
                val nowProvider = nonNullParentFragment as IProvideDataSource<T1, T2, T3, T4, T5>
                DataSourceViewModel(
                    nowProvider.contentProvider, nowProvider.fetchHelper
                )
            }
            // get is keyed by the raw class, so the cast back to the generic type is unchecked. It
            // holds only while every page under one parent uses the same five type arguments.
            dataSourceViewModel =
                ViewModelProvider(nonNullParentFragment, factory2).get(DataSourceViewModel::class.java) as DataSourceViewModel<T1, T2, T3, T4, T5>
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_single_custom_group_page, container, false)
    }

    /**
     * The order is needed. initView fills headers and adapters through subclass hooks.
     * syncScrollInit wires both RecyclerViews. initDataTab reads the current action to pre-select
     * a tab. initStyle and the observers read mainViewStyle, which onCreate has already set.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        syncScrollInit()
        initDataTab()
        otherActionInViewCreate()
        initStyle()
        // Rebuilds the headers, scroll position and lists only when true is emitted; false is
        // ignored. Tab clicks trigger this path through updateView.
        pageStatusViewModel.isNeedUpdateView.observe(viewLifecycleOwner) { isNeedUpdate ->
            if (isNeedUpdate) {
                initView()
            }
        }
        // isLoading and isFetch below drive the same overlay, so whichever of the two emitted last
        // decides whether it is shown.
        pageStatusViewModel.isLoading.observe(viewLifecycleOwner) { isLoading ->
            showOrHideLoading(isLoading)
        }
        // A null map is skipped, so receiveKeyNameMap always gets a non-null map.
        customGroupViewModel.keyNameMap.observe(viewLifecycleOwner) {
            if (it != null) {
                receiveKeyNameMap(it)
            }
        }
        // The list holds every group, and this page takes only its own entry by position. A
        // shorter list is ignored: position 3 with two groups gives null and nothing changes. The
        // layout switch runs before dealCustomGroupDataUpdate.
        customGroupViewModel.groupData.observe(viewLifecycleOwner) {
            val nowData = it.getOrNull(position)
            if (nowData != null) {
                dealStockListChange(nowData.stockList)
                dealCustomGroupDataUpdate(nowData)
            }
        }
        // Every update list is forwarded unfiltered to the subclass, which decides how to merge it
        // into its adapter.
        dataSourceViewModel.updateData.observe(viewLifecycleOwner) {
            onReceiveNewData(it)
        }
        // An empty cache emits nothing to the subclass. Otherwise all cached values are passed as
        // one list, in the map's iteration order.
        dataSourceViewModel.dataMap.observe(viewLifecycleOwner) {
            if (it.isEmpty()) {
                return@observe
            }
            onReceiveRecoverData(
                it.values.toList()
            )
        }
        dataSourceViewModel.isFetch.observe(viewLifecycleOwner){
            showOrHideLoading(it)
        }
        otherActionAfterObserve()
    }

    /**
     * Writes the same four keys as newInstance, so initFromBundle in the next onCreate restores
     * them. It reads the lateinit style fields, which onCreate set from the arguments.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        putBundles(outState, position,
            mainViewStyle,
            editViewStyle,
            searchStock
        )
    }

    /**
     * The edit and search screens both return here. Only RESULT_OK makes the group view model
     * redraw from its cache; any other result code is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            EDIT_ACTION, SEARCH_ACTION -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        customGroupViewModel.refreshUIFromCache()
                    }
                }
            }
        }
    }

    /**
     * 希望做一些額外的事情要放這邊
     */
    protected open fun otherActionInViewCreate() {

    }

    /**
     * 希望在其他observe執行之後做一些事可以放這邊
     */
    protected open fun otherActionAfterObserve() {

    }

    /**
     * 選資料tab後的事
     */
    abstract fun selectedDataTabAction(action: String)

    /**
     * 當更新自選股資料時處裡的事情
     */
    protected abstract fun dealCustomGroupDataUpdate(data: CustomGroupData)

    /**
     * 取得key name的Map
     */
    protected abstract fun receiveKeyNameMap(map: Map<String, Pair<String, String>>)

    /**
     * 取得會員資訊
     */
    abstract fun getApiParam(): MemberApiParam

    /**
     * 當收到更新資料時要執行的事情，通常是把data放進adapter展示
     */
    abstract fun onReceiveNewData(updateData: List<T2>)

    /**
     * 當頁面從背景被帶到前面顯示初次view出來的時候，需要收到的資料，通常是收到暫存
     * 的資料放進adapter展示
     */
    abstract fun onReceiveRecoverData(dataList: List<T1>)

    /**
     * 這次已經準備要拿stockList資料，拿到後該怎麼處理，主要是在有沒有stockList的狀況下決定
     * 要顯示哪個Layout
     */
    private fun dealStockListChange(stockList: List<String>) {
        // Both placeholder layouts are hidden first, so only one of three states ends up visible.
        // For example, 0 stocks shows the add prompt, 51 shows the edit prompt, and 1 to 50 show
        // the table.
        requireView().findViewById<ConstraintLayout>(R.id.edit_stocklist_container_constrainLayout)?.visibility =
            View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.no_stock_container_constrainLayout)?.visibility =
            View.GONE
        if (stockList.isEmpty()) {
            //清空狀態
            hideRecyclerView()
            // Empty list: the add-stock placeholder replaces both lists, and the scroll view
            // shrinks to its content through hideRecyclerView.
            requireView().findViewById<ConstraintLayout>(R.id.no_stock_container_constrainLayout).visibility =
                View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.data_display_recyclerView).visibility =
                View.GONE
            requireView().findViewById<RecyclerView>(R.id.data_key_display_recyclerView).visibility =
                View.GONE
            //把點擊事件攔截
            requireView().findViewById<ConstraintLayout>(R.id.no_stock_container_constrainLayout)
                .setOnClickListener {

                }
            // Opens the search screen for this page's position with the member parameter. Its
            // result returns under SEARCH_ACTION. Each empty emission sets a new listener that
            // replaces the old one.
            requireView().findViewById<Button>(R.id.no_stock_button)
                .setOnClickListener {
                    startActivityForResult(
                        searchStock.onClickGoToSearchStock(
                            requireContext(),
                            position,
                            getApiParam()
                        ), SEARCH_ACTION
                    )
                }
        } else if (stockList.size > SHOW_STOCK_LIMIT) {
            //超過顯示限制的狀態
            hideRecyclerView()
            // Over the limit: the edit placeholder replaces both lists instead of building rows
            // for every stock.
            requireView().findViewById<ConstraintLayout>(R.id.edit_stocklist_container_constrainLayout)?.visibility =
                View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.data_display_recyclerView).visibility =
                View.GONE
            requireView().findViewById<RecyclerView>(R.id.data_key_display_recyclerView).visibility =
                View.GONE
            //把點擊事件攔截
            requireView().findViewById<ConstraintLayout>(R.id.edit_stocklist_container_constrainLayout)
                .setOnClickListener {

                }
            // Opens the editor for this group in the TW source, handing it the search hook and
            // edit style. The result returns under EDIT_ACTION.
            requireView().findViewById<Button>(R.id.over_limit_edit_stockList_button)
                .setOnClickListener {
                    startActivityForResult(
                        EditCustomGroupActivity.createIntent(
                            requireContext(),
                            getApiParam(),
                            position,
                            StockSourceType.TW,
                            searchStock,
                            editViewStyle
                        ),
                        EDIT_ACTION
                    )
                }
        } else {
            //其他狀態就是表格
            showRecyclerView()
            // Table state: both lists become visible again, and showRecyclerView has already
            // restored the scroll view's stretched height.
            requireView().findViewById<RecyclerView>(R.id.data_display_recyclerView).visibility =
                View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.data_key_display_recyclerView).visibility =
                View.VISIBLE
        }
    }

    /**
     * Clones the page's current constraints, changes only the scroll view's height to
     * WRAP_CONTENT, and applies the set back. Every other constraint stays as laid out.
     */
    private fun hideRecyclerView() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(requireView().findViewById<ConstraintLayout>(R.id.single_group_page_constrainLayout))
        constraintSet.constrainHeight(
            R.id.data_display_horizontalScrollView,
            ConstraintSet.WRAP_CONTENT
        )
        constraintSet.applyTo(requireView().findViewById(R.id.single_group_page_constrainLayout))
    }

    /**
     * A height of 0 equals ConstraintSet.MATCH_CONSTRAINT, so the scroll view stretches to its
     * constraints again. This undoes hideRecyclerView.
     */
    private fun showRecyclerView() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(requireView().findViewById<ConstraintLayout>(R.id.single_group_page_constrainLayout))
        constraintSet.constrainHeight(
            R.id.data_display_horizontalScrollView,
            0
        )
        constraintSet.applyTo(requireView().findViewById(R.id.single_group_page_constrainLayout))
    }

    /**
     * 當dataTab有任何更動時，呼叫這個方法，UI會重新對齊，包含recyclerView以及scrollView
     */
    protected fun initView() {
        //先把Header清空
        clearHeaderFrameLayoutViews()
        //先去初始化一次header，正常情況不給生成View，有需要就這邊執行
        initHeader(
            requireView().findViewById<FrameLayout>(R.id.data_display_title_zone_frameLayout),
            requireView().findViewById<FrameLayout>(R.id.data_key_display_header_frameLayout)
        )
        //強制讓scrollview回到0,0，不會停在之前的位置
        (requireView().findViewById<HorizontalScrollView>(
            R.id.data_display_horizontalScrollView
        )).scrollTo(0, 0)
        //再來是初始化RecyclerView，這行才真正的逐個生成資料
        initRecyclerView(
            requireView().findViewById(R.id.data_display_recyclerView),
            requireView().findViewById(R.id.data_key_display_recyclerView)
        )
    }

    /**
     * 對齊兩個recyclerview的滑動，避免data_key_display還有data_display_recyclerView不同步
     * 下面有寫這個方法的註解
     */
    protected var currentScrollRecyclerView = 0
    /**
     * Both listeners are kept as fields so that a later syncScrollInit call can remove the ones it
     * added earlier and leave only one of each kind.
     */
    private lateinit var dataScrollListener: RecyclerView.OnScrollListener
    private lateinit var keyScrollListener: RecyclerView.OnScrollListener

    /**
     * 當recyclerView綁定好後，就要對齊兩個recyclerview，避免data_key_display還有data_display_recyclerView不同步
     * 觸碰時記錄當前滑動的是哪個recyclerview，再用scroll listener帶動另一個recyclerView，
     * 每次初始化都先確認有沒有加過listener，有的話就先移除，避免重複加上
     */
    private fun syncScrollInit() {
        // Touching a list makes it the driver and stops any fling in the other list. Each scroll
        // listener forwards dx and dy only while its own list is the driver, so the follower's
        // scrollBy is not forwarded back and does not loop.
        requireView().findViewById<RecyclerView>(R.id.data_key_display_recyclerView)?.let { keyRecyclerView ->
            keyRecyclerView.setOnTouchListener { v, event ->
                if (currentScrollRecyclerView != R.id.data_key_display_recyclerView) {
                    currentScrollRecyclerView = R.id.data_key_display_recyclerView
                    requireView().findViewById<RecyclerView>(R.id.data_display_recyclerView)
                        ?.stopScroll()
                }
                // The touch is still handed to the list itself, so it scrolls normally. The
                // listener only records which list leads.
                return@setOnTouchListener keyRecyclerView.onTouchEvent(event)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.data_display_recyclerView)
            .setOnTouchListener { v, event ->
                if (currentScrollRecyclerView != R.id.data_display_recyclerView) {
                    currentScrollRecyclerView = R.id.data_display_recyclerView
                    requireView().findViewById<RecyclerView>(R.id.data_key_display_recyclerView)
                        ?.stopScroll()
                }
                return@setOnTouchListener v.onTouchEvent(event)
            }
        // Only a listener from an earlier call is removed, so repeated calls do not stack
        // listeners on the data list.
        if (::dataScrollListener.isInitialized) {
            requireView().findViewById<RecyclerView>(R.id.data_display_recyclerView)
                ?.removeOnScrollListener(dataScrollListener)
        }
        dataScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Scrolling caused by the key list's scrollBy also reaches this listener, but it
                // is dropped here because the key list is the driver.
                if (currentScrollRecyclerView == R.id.data_display_recyclerView) {
                    requireView().findViewById<RecyclerView>(R.id.data_key_display_recyclerView)?.scrollBy(
                        dx, dy
                    )
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.data_display_recyclerView)
            ?.addOnScrollListener(dataScrollListener)

        if (::keyScrollListener.isInitialized) {
            requireView().findViewById<RecyclerView>(R.id.data_key_display_recyclerView)
                ?.removeOnScrollListener(keyScrollListener)
        }
        keyScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (currentScrollRecyclerView == R.id.data_key_display_recyclerView) {
                    requireView().findViewById<RecyclerView>(R.id.data_display_recyclerView)
                        ?.scrollBy(dx, dy)
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.data_key_display_recyclerView)
            ?.addOnScrollListener(keyScrollListener)
    }

    /**
     * 這是只可以放兩個RecyclerView的header的地方，所以如果需要建立header可以在frameLayout這邊創建
     */
    protected abstract fun initHeader(
        dataDisplayFrameLayout: FrameLayout, dataKeyFrameLayout: FrameLayout
    )

    /**
     * 清除一頁自選股中的FrameLayout的子物件，這樣不管哪個Fragment都可以直接呼叫清除
     */
    protected fun clearHeaderFrameLayoutViews() {
        // Without this, each initView would add a second set of header views on top of the old
        // ones. A missing frame layout is ignored by the safe call.
        requireView().findViewById<FrameLayout>(R.id.data_display_title_zone_frameLayout)?.removeAllViews()
        requireView().findViewById<FrameLayout>(R.id.data_key_display_header_frameLayout)?.removeAllViews()
    }

    /**
     * 初始化recyclerview，接下來的工作都要在這邊創建
     */
    protected abstract fun initRecyclerView(
        dataDisplayRecyclerView: RecyclerView, dataKeyDisplayRecyclerView: RecyclerView
    )

    /**
     * 創建data_key_display_recyclerView介面
     */
    abstract fun getKeyDisplayAdapter(): DataKeyDisplayAdapter<T4>

    /**
     * 把當前畫面取得的 Adapter 綁定到data_display_recyclerView，是需要在UI更新時就要幫忙綁定的方法
     */
    abstract fun getDisplayAdapter(): DataDisplayAdapter<T5, T2>

    /**
     * 想要前往單一檔股票的情報所需要使用到的資料
     */
    abstract fun getIntentCreator(): IGoToSingleDataPage?

    /**
     * 取得主要表格TextView的Frame Layout去定義生成View及調整大小
     */
    protected fun getDataDisplayHeaderFrameLayout() =
        requireView().findViewById<FrameLayout>(R.id.data_display_title_zone_frameLayout)

    /**
     * 取得固定table的Frame Layout去定義生成View及調整大小
     */
    protected fun getDataKeyDisplayHeaderFrameLayout() =
        requireView().findViewById<FrameLayout>(R.id.data_key_display_header_frameLayout)

    /**
     * 取得主要表格的Recycler View，準備就緒後顯示
     */
    protected fun getDataDisplayRecyclerView() =
        requireView().findViewById<RecyclerView>(R.id.data_display_recyclerView)

    /**
     * 取得固定table的Recycler View，準備就緒後顯示
     */
    protected fun getDataKeyDisplayRecyclerView() =
        requireView().findViewById<RecyclerView>(R.id.data_key_display_recyclerView)

    /**
     * 準備存取的畫面資訊，裡面需要定義你要顯示的tab名稱以及action，
     * 這邊只是去定義，要額外做的事還是要在selectedDataTabAction中才實現
     */
    abstract fun getDataTabInformation(): List<DataTabInformation>

    /**
     * 資料tab的資訊
     */
    data class DataTabInformation(
        /**
         * 識別action使用，選擇後用action去判斷目前選到哪個tab，很重要
         */
        val action: String,
        /**
         * 按鈕要顯示在畫面中的文字
         */
        val text: String,
        /**
         * 畫面Id，預設自動生成
         */
        val viewId: Int = View.generateViewId()
    )

    /**
     * 創建初始的action，去定義dataTab一開始哪個被選中
     */
    abstract fun getInitAction(): String

    /**
     * initDataTab，負責初始化DataTab
     */
    private fun initDataTab() {
        // no tab
        val dataTabInformation = getDataTabInformation()
        // With no tabs the strip keeps its layout defaults. Returning here also keeps
        // dataTabButtonList[0] below from failing on an empty list.
        if (dataTabInformation.isEmpty()) {
            return
        }

        val dataTabButtonList = arrayListOf<View>()
        val inflater = LayoutInflater.from(requireContext())
        // Each tab is inflated against the frame layout only to get layout params and is not
        // attached. It is added to the inner constraint layout further down.
        dataTabInformation.forEach { dataTabContent ->
            val textView = inflater.inflate(
                R.layout.textview_data_tab,
                requireView().findViewById<FrameLayout>(R.id.information_button_container_frameLayout),
                false
            ) as TextView
            // The id is used by the constraints and by the nowAction observer to find the tab. The
            // tag holds the action that the click listener reads back.
            textView.id = dataTabContent.viewId
            textView.text = dataTabContent.text
            textView.tag = dataTabContent.action
            // A recreated view keeps the tab chosen before, because the stored action wins over
            // getInitAction. The initial action is used only while nothing is stored.
            if ((pageStatusViewModel.nowAction.value ?: getInitAction()) == dataTabContent.action) {
                textView.isSelected = true
            }
            // Clicking the tab that is already selected does nothing. Otherwise the tab marks
            // itself, the subclass reacts, and the action is recorded with changeAction. When
            // nowAction then emits, each tab's observer below selects only the tab whose action
            // matches.
            textView.setOnClickListener {
                val action = it.tag as? String
                if (action != null) {
                    if (it.isSelected) {
                        return@setOnClickListener
                    }
                    it.isSelected = true
                    selectedDataTabAction(action)
                    pageStatusViewModel.changeAction(action)

                    //延後到按鈕狀態處理完再通知更新畫面
                    it.post {
                        pageStatusViewModel.updateView()
                    }
                }
            }
            //所有Tab都加入完畢後才更新UI
            dataTabButtonList.add(textView)
        }
        // One observer per tab. index lines up with dataTabInformation because the button list was
        // built in the same order.
        dataTabButtonList.forEachIndexed { index, view ->
            val viewId = view.id
            val action = dataTabInformation[index].action
            pageStatusViewModel.nowAction.observe(viewLifecycleOwner,
                object : Observer<String?> {
                    // LiveData hands its current value to a new observer straight away. That first
                    // value is skipped because the selection was already set from the current
                    // action above.
                    private var isFirst = true
                    override fun onChanged(nowAction: String?) {
                        nowAction?.let {
                            if (isFirst) {
                                isFirst = false
                            } else {
                                // The tab is looked up through the container on each change
                                // instead of being held in the observer, and a missing view is
                                // skipped by the safe calls.
                                requireView().findViewById<ConstraintLayout>(
                                    R.id.information_button_container_constraintLayout
                                )?.findViewById<View>(viewId)?.isSelected =
                                    (action == nowAction)
                            }
                        }
                    }

                })

        }
        // The strip gets 25% of its parent's width per tab, capped at 100%. For example, 2 tabs
        // give 0.5 and 4 or more tabs give 1.0.
        val dataTabContainerConstraintSet = ConstraintSet()
        dataTabContainerConstraintSet.clone(
            requireView().findViewById<ConstraintLayout>(
                R.id.information_button_container_container_constraintLayout
            )
        )
        dataTabContainerConstraintSet.constrainPercentWidth(
            R.id.information_button_container_constraintLayout,
            min(1f, 0.25F * dataTabButtonList.size)
        )
        dataTabContainerConstraintSet.applyTo(
            requireView().findViewById<ConstraintLayout>(
                R.id.information_button_container_container_constraintLayout
            )
        )

        // The container is tinted with the selected-tab colour, the same one configured for
        // selected tabs.
        requireView().findViewById<ConstraintLayout>(
            R.id.information_button_container_constraintLayout
        ).backgroundTintList = ColorStateList.valueOf(
            ContextCompat.getColor(
                requireContext(),
                mainViewStyle.dataTabViewStyle.selectedTabBackgroundColor
            )
        )
        // The buttons are added before the constraint set is cloned and applied, because applyTo
        // only affects children that are already in the layout.
        dataTabButtonList.forEach {
            requireView().findViewById<ConstraintLayout>(
                R.id.information_button_container_constraintLayout
            ).addView(it)
        }

        val dataTabConstraintSet = ConstraintSet()
        dataTabConstraintSet.clone(
            requireView().findViewById<ConstraintLayout>(
                R.id.information_button_container_constraintLayout
            )
        )
        // The stroke-width margin goes on the start, top and bottom of every tab and on the end of
        // the last tab.
        val dataTagMargin = getDataTabMargin()
        dataTabButtonList.forEachIndexed { index, dataTabButton ->
            when {
                // The first tab's end goes to the next tab or, when it is the only tab, to the
                // parent's end. With one tab nextId is PARENT_ID and the tab spans the whole
                // container.
                index == 0 -> {
                    setDataTabButtonTextColorAndBackground(
                        dataTabButton,
                        R.drawable.shape_data_tab_button_first_non_selected_background
                    )
                    //如果是第一個的話，start接到這個ConstraintLayout的start
                    dataTabConstraintSet.connect(
                        dataTabButton.id,
                        ConstraintSet.START,
                        requireView().findViewById<ConstraintLayout>(
                            R.id.information_button_container_constraintLayout
                        ).id,
                        ConstraintSet.START,
                        dataTagMargin
                    )
                    val nextId = dataTabButtonList.getOrNull(index + 1)?.id ?: ConstraintSet.PARENT_ID
                    dataTabConstraintSet.connect(
                        dataTabButton.id,
                        ConstraintSet.END,
                        nextId,
                        if (nextId == ConstraintSet.PARENT_ID) ConstraintSet.END else ConstraintSet.START
                    )
                    //先設置getDataTabInformation().size個View讓他們排列成水平link list的樣子
                    dataTabConstraintSet.addToHorizontalChain(
                        dataTabButton.id,
                        requireView().findViewById<ConstraintLayout>(
                            R.id.information_button_container_constraintLayout
                        ).id,
                        nextId
                    )
                }
                // This branch is reached only with two or more tabs, because a single tab matches
                // index == 0 first. That keeps index - 1 valid here.
                index == dataTabButtonList.size - 1 -> {
                    setDataTabButtonTextColorAndBackground(
                        dataTabButton,
                        R.drawable.shape_data_tab_button_last_non_selected_background
                    )
                    dataTabConstraintSet.connect(
                        dataTabButton.id,
                        ConstraintSet.START,
                        dataTabButtonList[index - 1].id,
                        ConstraintSet.END, dataTagMargin
                    )
                    //如果是最後一個的話，end接到這個ConstraintLayout的end
                    dataTabConstraintSet.connect(
                        dataTabButton.id,
                        ConstraintSet.END, requireView().findViewById<ConstraintLayout>(
                            R.id.information_button_container_constraintLayout
                        ).id, ConstraintSet.END, dataTagMargin
                    )
                    dataTabConstraintSet.addToHorizontalChain(
                        dataTabButton.id,
                        dataTabButtonList[index - 1].id,
                        requireView().findViewById<ConstraintLayout>(
                            R.id.information_button_container_constraintLayout
                        ).id
                    )
                }
                else -> {
                    // Middle tabs exist only with three or more tabs, so both index - 1 and index
                    // + 1 are valid here.
                    setDataTabButtonTextColorAndBackground(
                        dataTabButton,
                        R.drawable.shape_data_tab_button_middle_non_selected_background
                    )
                    dataTabConstraintSet.connect(
                        dataTabButton.id,
                        ConstraintSet.START,
                        dataTabButtonList[index - 1].id,
                        ConstraintSet.END, dataTagMargin
                    )
                    dataTabConstraintSet.connect(
                        dataTabButton.id,
                        ConstraintSet.END, dataTabButtonList[index + 1].id, ConstraintSet.START
                    )
                    dataTabConstraintSet.addToHorizontalChain(
                        dataTabButton.id,
                        dataTabButtonList[index - 1].id,
                        dataTabButtonList[index + 1].id
                    )
                }
            }
            //連接Top與Bottom到parent
            dataTabConstraintSet.connect(
                dataTabButton.id,
                ConstraintSet.TOP,
                ConstraintSet.PARENT_ID,
                ConstraintSet.TOP, dataTagMargin
            )
            dataTabConstraintSet.connect(
                dataTabButton.id,
                ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM, dataTagMargin
            )
            //寬高交給約束決定，讓Tab平均分配寬度
            dataTabConstraintSet.constrainHeight(dataTabButton.id, ConstraintSet.MATCH_CONSTRAINT)
            dataTabConstraintSet.constrainWidth(dataTabButton.id, ConstraintSet.MATCH_CONSTRAINT)
        }
        //設定chain樣式
        dataTabConstraintSet.setHorizontalChainStyle(
            dataTabButtonList[0].id,
            ConstraintSet.CHAIN_SPREAD_INSIDE
        )

        // Applying the set resizes every tab in the chain at once. Before this point the added
        // tabs have only their inflated layout params.
        dataTabConstraintSet.applyTo(
            requireView().findViewById<ConstraintLayout>(
                R.id.information_button_container_constraintLayout
            )
        )
    }

    /**
     * Builds a selector: the selected state uses the shared selected shape, and any other state
     * uses the first, middle or last shape recoloured to the unselected tab colour. If either
     * drawable is not a GradientDrawable, the background is left unchanged but the text colours
     * are still set.
     */
    private fun setDataTabButtonTextColorAndBackground(
        button: View, @DrawableRes nonSelectedBackground: Int
    ) {
        val nonSelectedDrawable =
            ContextCompat.getDrawable(requireContext(), nonSelectedBackground) as? GradientDrawable
        val selectDrawable =
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.shape_data_tab_button_selected_background
            ) as? GradientDrawable
        if (nonSelectedDrawable != null && selectDrawable != null) {
            nonSelectedDrawable.setColor(
                ContextCompat.getColor(
                    requireContext(),
                    mainViewStyle.dataTabViewStyle.unselectedTabBackgroundColor
                )
            )
            val stateListDrawable = StateListDrawable()
            stateListDrawable.addState(intArrayOf(android.R.attr.state_selected), selectDrawable)
            stateListDrawable.addState(
                intArrayOf(-android.R.attr.state_selected),
                nonSelectedDrawable
            )
            button.background = stateListDrawable
        }
        // The order of states matches colors: index 0 is the selected text colour and index 1 is
        // the unselected one.
        val states = arrayOf(
            intArrayOf(android.R.attr.state_selected), intArrayOf(
                -android.R.attr.state_selected
            )
        )
        val colors = IntArray(2)
        colors[0] = ContextCompat.getColor(
            requireContext(), mainViewStyle.dataTabViewStyle.selectedTabTextColor
        )
        colors[1] = ContextCompat.getColor(
            requireContext(), mainViewStyle.dataTabViewStyle.unselectedTabTextColor
        )
        (button as? TextView)?.setTextColor(ColorStateList(states, colors))
    }

    /**
     * Tab間距取用按鈕邊框寬度
     */
    private fun getDataTabMargin(): Int {
        return resources.getDimensionPixelSize(R.dimen.data_tab_button_stroke_width)
    }

    /**
     * Applies mainViewStyle to the tab zone background and to the prompt text and button of both
     * placeholder layouts. Each button gets three drawables passed to ButtonStyleSetting along
     * with its style.
     */
    private fun initStyle() {
        requireView().findViewById<View>(R.id.information_button_container_background_view)
            .setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    mainViewStyle.dataTabViewStyle.dataTabZoneBackgroundColor
                )
            )

        //超過限制提示語文字顏色
        requireView().findViewById<TextView>(
            R.id.over_limit_information_textView
        ).setTextColor(
            ContextCompat.getColor(
                requireContext(),
                mainViewStyle.editStockSuggestTextColor
            )
        )
        //超過限制按鈕
        ButtonStyleSetting.setBackground(
            requireView().findViewById<Button>(
                R.id.over_limit_edit_stockList_button
            ),
            mainViewStyle.editStockSuggestButtonStyle,
            R.drawable.shape_over_limit_edit_button_active_customgroup_library,
            R.drawable.shape_over_limit_edit_button_noraml_customgroup_library,
            R.drawable.shape_over_limit_edit_button_unable_customgroup_library
        )
        ButtonStyleSetting.setText(
            requireView().findViewById<Button>(
                R.id.over_limit_edit_stockList_button
            ),
            mainViewStyle.editStockSuggestButtonStyle
        )
        //無股票提示語文字顏色
        requireView().findViewById<TextView>(
            R.id.no_stock_info_textView
        ).setTextColor(
            ContextCompat.getColor(
                requireContext(),
                mainViewStyle.addStockSuggestTextColor
            )
        )
        //無股票按鈕
        ButtonStyleSetting.setBackground(
            requireView().findViewById<Button>(
                R.id.no_stock_button
            ),
            mainViewStyle.addStockSuggestButtonStyle,
            R.drawable.shape_no_stock_button_active_customgroup_library,
            R.drawable.shape_no_stock_button_noraml_customgroup_library,
            R.drawable.shape_no_stock_button_unable_customgroup_library
        )
        ButtonStyleSetting.setText(
            requireView().findViewById<Button>(
                R.id.no_stock_button
            ),
            mainViewStyle.addStockSuggestButtonStyle
        )
    }

    /**
     * A layout without the loading overlay is tolerated, because the safe call skips the
     * visibility change.
     */
    private fun showOrHideLoading(isShow: Boolean) {
        if (isShow) {
            requireView().findViewById<ConstraintLayout>(R.id.loading_container_constrainLayout)?.visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.loading_container_constrainLayout)?.visibility =
                View.GONE
        }
    }


    /**
     * Wraps a factory lambda so that newInstance can create a concrete subclass. Each call of the
     * lambda should return a fresh fragment, because newInstance sets its arguments.
     */
    class Builder<T : ICustomGroupContent,
            T2 : IContentUpdate,
            T3 : CustomGroupFetchParam,
            T4 : ICustomGroupHeadContent,
            T5 : ICustomGroupContent
            >(
        val creator: () -> SingleCustomGroupPageFragment<T, T2, T3, T4, T5>
    )

    /**
     * A null bundle is skipped, which on first creation is the saved state. A missing position
     * reads as 0, missing styles become default instances, and a missing search hook throws.
     */
    private fun initFromBundle(bundle: Bundle?) {
        bundle?.let {
            position = it.getInt("position_key", 0)
            mainViewStyle =
                it.getParcelable("arg_dataTab_style")
                    ?: CustomGroupViewStyle()
            editViewStyle =
                it.getParcelable("arg_edit_view_style")
                    ?: EditCustomGroupViewStyle()
            val nowSearchStock = it.getParcelable<ISearchStock>("arg_go_to_search_stock")
            this.searchStock = nowSearchStock ?: throw IllegalArgumentException(
                "No ISearchStock Implement"
            )
        }
    }

    companion object {
        private const val EDIT_ACTION = 600
        private const val SEARCH_ACTION = 601
        /**
         * More than this many stocks shows the edit prompt instead of the table: 51 switches, 50
         * still shows the table.
         */
        private const val SHOW_STOCK_LIMIT = 50

        /**
         * Creates the fragment through the builder and stores the position, styles and search hook
         * as arguments, which onCreate reads back.
         */
        @JvmStatic
        fun <T : ICustomGroupContent,
                T2 : IContentUpdate,
                T3 : CustomGroupFetchParam,
                T4 : ICustomGroupHeadContent,
                T5 : ICustomGroupContent
                >newInstance(
            position: Int, builder: Builder<T, T2, T3, T4, T5>,
            styleSetting: CustomGroupViewStyle,
            editViewStyle: EditCustomGroupViewStyle,
            iSearchStock: ISearchStock
        ): SingleCustomGroupPageFragment<T, T2, T3, T4, T5> {
            return builder.creator().apply {
                arguments = Bundle().apply {
                    putBundles(
                        this,
                        position,
                        styleSetting,
                        editViewStyle,
                        iSearchStock
                    )
                }
            }
        }

        /**
         * Used for both the arguments and the saved state, so both bundles carry the same four
         * keys. Because putParcelable is used, every ISearchStock implementation must be
         * Parcelable.
         */
        @JvmStatic
        fun putBundles(
            bundle: Bundle,
            position: Int,
            styleSetting: CustomGroupViewStyle,
            editViewStyle: EditCustomGroupViewStyle,
            iSearchStock: ISearchStock
        ) {
            bundle.putInt("position_key", position)
            bundle.putParcelable(
                "arg_dataTab_style",
                styleSetting
            )
            bundle.putParcelable(
                "arg_edit_view_style",
                editViewStyle
            )
            bundle.putParcelable(
                "arg_go_to_search_stock",
                iSearchStock
            )
        }
    }
}
