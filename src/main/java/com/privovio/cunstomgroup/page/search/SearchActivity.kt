/*
 * Runs the stock search screen, which searches for entries, keeps a search history, shows popular
 * stocks and opens an add-to-group dialog. createIntent packs credentials, stock source type, list
 * position, style and two Parcelable callbacks into extras, and onCreate reads them back before
 * anything else touches the view model, style or dialog factory. onCreate then wires the views and
 * observes SearchViewModel LiveData for results, history, popular stocks, the search key and
 * errors. Typing switches between the result group and the history/popular groups, and taps record
 * history and open the next page through intentCreator. onBackPressed reports RESULT_OK when the
 * view model marks its data as changed.
 */
package com.privovio.cunstomgroup.page.search

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privovio.android_analytics.AnalyticAdapter
import com.privovio.backend2.base.model.request.ApiParam
import com.privovio.backend2.base.model.request.GuestApiParam
import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.mobileocean.service.api.getpopularstocks.requestbody.GetPopularStocksParam
import com.privovio.backend2.realtimeaftermarket.service.RealTimeAfterMarketWeb
import com.privovio.cunstomgroup.R
import com.privovio.cunstomgroup.ext.closeKeyBoard
import com.privovio.cunstomgroup.logevent.search.Search
import com.privovio.cunstomgroup.model.group.CustomGroupApi
import com.privovio.cunstomgroup.model.group.CustomGroupData
import com.privovio.cunstomgroup.model.search.SearchApi
import com.privovio.cunstomgroup.model.search.SearchProvider
import com.privovio.cunstomgroup.model.search.room.SearchHistoryDataBase
import com.privovio.cunstomgroup.model.search.room.StockSourceType
import com.privovio.cunstomgroup.page.adddialog.AddEntryDialogFragment
import com.privovio.cunstomgroup.page.adddialog.IAddEntryToCustomGroup
import com.privovio.cunstomgroup.page.singledata.DefaultGoToSingleData
import com.privovio.cunstomgroup.page.singledata.IGoToSingleDataPage
import com.privovio.cunstomgroup.recyclerview.search.HotSearchEntry
import com.privovio.cunstomgroup.recyclerview.search.HotSearchEntryComparator
import com.privovio.cunstomgroup.recyclerview.search.IClickSearchEntry
import com.privovio.cunstomgroup.recyclerview.search.PaddingDividerItemDecoration
import com.privovio.cunstomgroup.recyclerview.search.SearchAdapter
import com.privovio.cunstomgroup.recyclerview.search.Status
import com.privovio.cunstomgroup.stylesetting.search.SearchEditTextStyle
import com.privovio.cunstomgroup.stylesetting.search.SearchViewStyle
import com.privovio.cunstomgroup.viewmodel.SearchViewModel
import com.google.android.flexbox.FlexboxLayout
import kotlinx.coroutines.CoroutineDispatcher
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * Each parameters
 * @see [appId] App id
 * @see [authToken] User's token
 * @see [guid] User's guid
 * @see [stockSourceType] selected tab model stock source type
 * @see [searchImpl] Call api implement
 * @see [intentCreator] callback when need to next page
 */
public class SearchActivity : AppCompatActivity(), IAddEntryToCustomGroup {

    /**
     * Extra keys here are shared by createIntent (writer) and onCreate (reader), so renaming one
     * side alone breaks the hand-off.
     */
    companion object {
        private const val ARG_APPID = "arg_appId"
        private const val ARG_GUID = "arg_guid"
        private const val ARG_AUTHTOKEN = "arg_authToken"
        private const val ARG_I_ADD_DIALOG = "arg_i_add_stock_dialog"
        private const val ARG_GOTO_PAGE_INTENT_CREATOR = "arg_goTo_page_intent_creator"
        private const val ARG_POSITION = "arg_position"
        private const val ARG_SEARCH_VIEW_STYLE = "arg_search_viewStyle"
        private const val ARG_STOCK_SOURCE_TYPE = "arg_stock_source_type"
        /**
         * Passed as rank to GetPopularStocksParam when the popular list is requested for TW.
         */
        private const val HOT_SEARCH_FETCH_COUNT = 6
        /**
         * Fallback app id for the view model and the popular-stocks request when appId is null.
         */
        private const val NOT_NEED_INFO = 0

        /**
         * Get need information and intent
         *
         * @param context context
         * @param apiParam need info param
         * @param position position
         * @param stockSourceType stock source type
         * @param intentCreator next page intent
         * @param searchStyle search view style
         * @param iAddStock i add entry dialog fragment  @see [AddEntryDialogFragment] @see [IAddStock]
         */
        @JvmOverloads
        @JvmStatic
        public fun createIntent(
            context: Context,
            apiParam: ApiParam,
            position: Int = -1,
            stockSourceType: StockSourceType,
            intentCreator: IGoToSingleDataPage = DefaultGoToSingleData(),
            searchStyle: SearchViewStyle = SearchViewStyle(),
            iAddStock: IAddStock = AddEntryDialogFragment.Factory()
        ): Intent {
            // The three interface arguments are cast to Parcelable, so any implementation passed
            // in must also implement Parcelable, or the cast throws ClassCastException here.
            return Intent(context, SearchActivity::class.java).apply {
                putExtra(ARG_GOTO_PAGE_INTENT_CREATOR, intentCreator as Parcelable)
                putExtra(ARG_POSITION, position)
                // Stored as the enum name and parsed back with valueOf in onCreate, so the string
                // must match a StockSourceType constant exactly.
                putExtra(ARG_STOCK_SOURCE_TYPE, stockSourceType.name)
                putExtra(ARG_SEARCH_VIEW_STYLE, searchStyle as Parcelable)
                putExtra(ARG_I_ADD_DIALOG, iAddStock as Parcelable)
                // A guest stores only the app id, so onCreate reads guid and authToken as null,
                // which later picks GuestApiParam for the popular-stocks call. Any other ApiParam
                // subtype adds no credential extras, and onCreate then reads an app id of 0.
                when (apiParam) {
                    is GuestApiParam -> putExtra(ARG_APPID, apiParam.appId)
                    is MemberApiParam -> {
                        putExtra(ARG_APPID, apiParam.appId)
                        putExtra(ARG_GUID, apiParam.guid)
                        putExtra(ARG_AUTHTOKEN, apiParam.authToken)
                    }
                }
            }
        }
    }

    /**
     * app id
     */
    private var appId: Int? = null

    /**
     * member guid
     */
    private var guid: String? = null

    /**
     * auth token
     */
    private var authToken: String? = null

    /**
     * StockSource Type
     * Default TW
     */
    private var stockSourceType: StockSourceType = StockSourceType.TW

    /**
     * Which position the page is called from, -1 by default
     */
    private var autoSelectPosition: Int = -1

    /**
     * Search result
     */
    private lateinit var searchAdapter: SearchAdapter

    /**
     * Search history
     */
    private lateinit var searchHistoryAdapter: SearchAdapter

    /**
     * Touch detector
     */
    private lateinit var searchTouchDetector: GestureDetector

    /**
     * Service impl to call api
     */
    private val searchImpl: RealTimeAfterMarketWeb by lazy {
        // Resolved from Koin on first use, which happens inside the view model factory lambda
        // below.
        getKoin().get<RealTimeAfterMarketWeb>()
    }

    /**
     * Enter page init view model
     */
    private val searchViewModel: SearchViewModel by viewModel {
        // The block reads appId, guid, authToken and stockSourceType when the view model is first
        // requested, so onCreate must assign them from the intent before the first searchViewModel
        // access. A guest still gets a MemberApiParam here, built from NOT_NEED_INFO and empty
        // strings. The lambda builds the SearchProvider from the database and dispatcher it is
        // handed.
        parametersOf(
            MemberApiParam(appId ?: NOT_NEED_INFO, guid ?: "", authToken ?: ""),
            { database: SearchHistoryDataBase, dispatcher: CoroutineDispatcher ->
                SearchProvider.getInstance(
                    guid.orEmpty(),
                    apiImpl = SearchApi(searchImpl),
                    dao = database.searchDao(),
                    ioDispatcher = dispatcher
                )
            },
            stockSourceType
        )
    }

    /**
     * Store settings
     */
    private lateinit var searchViewStyle: SearchViewStyle

    /**
     * Handle i add stock dialog @see [AddEntryDialogFragment] @see [IAddStock]
     */
    private lateinit var iAddStock: IAddStock

    /**
     * callback when need to next page
     */
    private var intentCreator: IGoToSingleDataPage? = null

    /**
     * Order matters: extras are read first because the lateinit style and dialog factory, and the
     * lazily built view model, depend on them. The adapters are built before the observers that
     * feed them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        setSupportActionBar(findViewById(R.id.search_toolbar))

        // searchViewStyle and iAddStock are lateinit and assigned only inside this block, so
        // initRecyclerView and initStyle rely on it having run.
        intent?.let {
            intentCreator = it.getParcelableExtra(ARG_GOTO_PAGE_INTENT_CREATOR)
            // A missing app id becomes 0 rather than null, so after this line the NOT_NEED_INFO
            // fallbacks only apply if the intent itself was null.
            appId = it.getIntExtra(ARG_APPID, 0)
            guid = it.getStringExtra(ARG_GUID)
            authToken = it.getStringExtra(ARG_AUTHTOKEN)
            // A missing extra falls back to TW, but a present string that names no constant makes
            // valueOf throw IllegalArgumentException.
            stockSourceType = StockSourceType.valueOf(
                it.getStringExtra(ARG_STOCK_SOURCE_TYPE) ?: StockSourceType.TW.name
            )
            autoSelectPosition = it.getIntExtra(ARG_POSITION, -1)
            searchViewStyle =
                it.getParcelableExtra(ARG_SEARCH_VIEW_STYLE) ?: SearchViewStyle()
            iAddStock = it.getParcelableExtra(ARG_I_ADD_DIALOG) ?: AddEntryDialogFragment.Factory()
        }

        // Clears the default activity title; initStyle writes the visible title into
        // toolbar_title_textView instead.
        title = ""
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            // The back arrow is tinted with the style's color before it is installed as the up
            // indicator, which onOptionsItemSelected routes to onBackPressed.
            val backIcon = ContextCompat.getDrawable(this, R.drawable.ic_back)
            backIcon?.let { icon ->
                icon.setTint(ContextCompat.getColor(this, searchViewStyle.backgroundImageColor))
                it.setHomeAsUpIndicator(icon)
            }
        }

        // 商業分析
        AnalyticAdapter.logEvent(Search.pageIn())

        // The detector closes the keyboard on single tap-up through searchGestureListener; it is
        // assigned before setTouchDetect installs the list touch listeners that call it.
        searchTouchDetector = GestureDetector(this, searchGestureListener)
        // initRecyclerView must run before the observers below because they push data into
        // searchAdapter and searchHistoryAdapter.
        setTouchDetect()
        initEditText()
        initRecyclerView()
        initStyle()

        // get view model data
        searchViewModel.let {
            // observe search result
            it.searchResult.observe(this) { entries ->
                searchAdapter.onResultChange(entries)
                // Each new result list is shown from its first row, not from the old scroll
                // offset.
                findViewById<RecyclerView>(R.id.search_recyclerView).scrollToPosition(0)
            }

            // observe search history
            it.searchHistory.observe(this) { history ->
                searchHistoryAdapter.onHistory(history)
                // The history header is recolored and its clear listener set again on every
                // history emission; setOnClickListener replaces the previous listener, so only one
                // stays attached.
                inflateHistoryHeader()
            }

            // observe hot search list
            it.hotSearchList.observe(this) { hotSearchZoneList ->
                dealHotSearchList(hotSearchZoneList)
            }

            // observe search key
            it.searchKey.observe(this) { searchKey ->
                inflateSearchHeader(searchKey)
                // A new key clears the old results at once, so stale rows are not shown under the
                // new header until searchResult emits.
                searchAdapter.onResultChange(emptyList())
            }

            // observe error
            it.customGroupError.observe(this) errorObserve@{ error ->
                val errorTitle =
                    ((error ?: return@errorObserve).api.getActionName().let { name -> getString(name) }) +
                            getString(R.string.custom_group_kit_fail)

                // The dialog title is the API's action-name string followed by the fail suffix; a
                // null error returns early without showing anything.
                when (error.api) {
                    // Failures of the cache refresh are ignored and nothing is shown.
                    CustomGroupApi.API.FetchCustomGroupRefreshCache -> {
                        // do nothing
                    }

                    // A server fetch failure closes the keyboard and shows a dialog whose only
                    // button retries fetchCustomGroupFromServer; each new failure shows another
                    // dialog.
                    CustomGroupApi.API.FetchCustomGroupFromServer -> {
                        // retry to get data
                        closeKeyBoard(this)
                        AlertDialog.Builder(this)
                            .setTitle(errorTitle)
                            .setMessage(R.string.custom_group_kit_search_page_error_dialog_message)
                            .setPositiveButton(R.string.custom_group_kit_search_page_error_dialog_positive) { _, _ ->
                                searchViewModel.fetchCustomGroupFromServer()
                            }
                            .show()
                    }

                    else -> {
                        // Any other failing API is reported with a short toast that carries only
                        // the title.
                        Toast.makeText(this, errorTitle, Toast.LENGTH_SHORT).show()
                    }
                }
            }

            // get custom group
            it.fetchCustomGroupFromServer()

            /**
             * Load hot search data while the model is TW
             */
            if (stockSourceType == StockSourceType.TW) {
                // get hot search list
                val appIdValue = appId ?: NOT_NEED_INFO
                // Snapshot copies let the null checks below smart-cast the mutable fields.
                val guidValue = guid
                val authTokenValue = authToken

                // call service
                val apiParam = when {
                    // If either guid or authToken is missing, the request goes out as a guest with
                    // the app id alone; only when both are present is a MemberApiParam sent.
                    guidValue == null || authTokenValue == null -> GuestApiParam(appId = appIdValue)
                    else -> MemberApiParam(
                        appId = appIdValue,
                        guid = guidValue,
                        authToken = authTokenValue
                    )
                }
                // Requests the top HOT_SEARCH_FETCH_COUNT (6) popular stocks with group id 0; the
                // result arrives through the hotSearchList observer.
                val hotParam = GetPopularStocksParam(rank = HOT_SEARCH_FETCH_COUNT, groupId = 0)
                it.getPopularStocks(
                    latestApiParam = apiParam,
                    param = hotParam
                )
            }
        }
    }

    /**
     * Setting auto close keyboard
     */
    private fun setTouchDetect() {
        // close keyboard when other ui elements are clicked
        findViewById<ConstraintLayout>(R.id.search_container_constraintLayout).setOnClickListener {
            // Taps on non-input areas (container, toolbar and both section headers) close the soft
            // keyboard.
            closeKeyBoard(this)
        }
        findViewById<Toolbar>(R.id.search_toolbar).setOnClickListener {
            closeKeyBoard(this)
        }
        findViewById<FrameLayout>(R.id.hot_search_title_container_frameLayout).setOnClickListener {
            closeKeyBoard(this)
        }
        findViewById<FrameLayout>(R.id.search_history_title_container_frameLayout).setOnClickListener {
            closeKeyBoard(this)
        }

        // auto close keyboard while recyclerview
        findViewById<RecyclerView>(R.id.search_history_recyclerView).setOnTouchListener { _, event ->
            return@setOnTouchListener searchTouchDetector.onTouchEvent(event)
        }
        findViewById<RecyclerView>(R.id.search_recyclerView).setOnTouchListener { _, event ->
            return@setOnTouchListener searchTouchDetector.onTouchEvent(event)
        }

        // clear search text button
        findViewById<View>(R.id.search_clear_touch_view).setOnClickListener {
            // Clearing the text fires afterTextChanged with blank text, which hides the clear
            // button and brings back the history and popular groups.
            val editText = findViewById<EditText>(R.id.search_editText)
            editText.text.clear()
        }

        // add recyclerview on scroll listener
        findViewById<RecyclerView>(R.id.search_recyclerView)
            .addOnScrollListener(searchScrollListener)

        // The same stateless scroll listener instance serves both lists.
        findViewById<RecyclerView>(R.id.search_history_recyclerView)
            .addOnScrollListener(searchScrollListener)

    }

    /**
     * Setting the UI changes, while does not need any extra data
     *
     * @param isSearch is on search keyword
     */
    private fun setVisibilityToGroup(isSearch: Boolean) {
        // setting result or history group visibility
        if (isSearch) {
            // The result group and the history group are always toggled in opposite directions, so
            // exactly one of them is visible.
            findViewById<Group>(R.id.search_group).visibility = View.VISIBLE
            findViewById<Group>(R.id.search_history_group).visibility = View.GONE
        } else {
            findViewById<Group>(R.id.search_group).visibility = View.GONE
            findViewById<Group>(R.id.search_history_group).visibility = View.VISIBLE
        }

        // The popular group follows the history group, except for US, where
        // setHotSearchGroupVisibility always hides it.
        setHotSearchGroupVisibility(isSearch)
    }

    private fun setHotSearchGroupVisibility(isSearch: Boolean) {
        // setting hot search group visibility
        /**
         * Skip set group visibility, while model is us
         */
        if (stockSourceType == StockSourceType.US) {
            // US never shows the popular section, whatever isSearch is; onCreate also requests
            // popular stocks only for TW.
            findViewById<Group>(R.id.hot_search_history_group).visibility = View.GONE
            return
        }
        // For other source types the popular section shows only while no search is active.
        findViewById<Group>(R.id.hot_search_history_group).visibility =
            if (!isSearch) View.VISIBLE
            else View.GONE
    }

    /**
     * Init style of the edit text & listener
     */
    private fun initEditText() {
        // Every text change runs this handler, so each keystroke with non-blank text issues a new
        // search through the view model.
        findViewById<EditText>(R.id.search_editText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(str: Editable?) {
                str?.let {
                    when {
                        // isBlank treats whitespace-only text as empty: "  " hides the clear
                        // button and shows history without calling search.
                        str.isBlank() -> {
                            setEditClearVisibility(View.GONE)
                            setVisibilityToGroup(false)
                        }
                        else -> {
                            // The groups are switched before search is called, so the result area
                            // is visible by the time any result arrives.
                            setVisibilityToGroup(true)
                            setEditClearVisibility(View.VISIBLE)

                            // service call
                            searchViewModel.search(str.toString())
                        }
                    }

                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

        })
        // The IME search action searches the raw text, even when blank, and returns true to
        // consume the action; any other action returns false and gets default handling. For
        // non-blank text this repeats the search the watcher already issued.
        findViewById<EditText>(R.id.search_editText).setOnEditorActionListener { textView, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    val key = textView.text.toString()
                    searchViewModel.search(key)
                    true
                }
                else -> false
            }
        }
    }

    /**
     * Set search clear button visibility
     *
     * @param visibility gone or visible
     */
    private fun setEditClearVisibility(visibility: Int) {
        // The icon and its larger touch view share one visibility, so the clear target cannot be
        // tapped while the icon is hidden.
        findViewById<ImageView>(R.id.search_clear_imageView).apply {
            this.visibility = visibility
        }
        findViewById<View>(R.id.search_clear_touch_view).apply {
            this.visibility = visibility
        }
    }

    /**
     * Inflate search history header
     */
    private fun inflateHistoryHeader() {
        // Restyles the existing history header views and attaches the clear-history action;
        // nothing is inflated here despite the name.
        val headerLayout =
            findViewById<FrameLayout>(R.id.search_history_title_container_frameLayout)
        headerLayout.findViewById<TextView>(R.id.search_history_title_textView).setTextColor(
            ContextCompat.getColor(
                this, searchViewStyle.historyTitleTextColor
            )
        )
        headerLayout.findViewById<ImageView>(R.id.garbage_imageView).imageTintList =
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    this,
                    searchViewStyle.historyClearIconColor
                )
            )
        headerLayout.findViewById<ConstraintLayout>(R.id.history_title_container_constraintLayout)
            .setBackgroundColor(
                ContextCompat.getColor(
                    this, searchViewStyle.historyTitleBackgroundColor
                )
            )

        // The safe call skips the listener if the layout has no garbage_touch_view; clearing logs
        // the analytics event first, then asks the view model to clear history.
        headerLayout.findViewById<View>(R.id.garbage_touch_view)?.setOnClickListener {
            AnalyticAdapter.logEvent(Search.clickClearHistory())
            searchViewModel.clearHistory()
        }
    }

    /**
     * Inflate search result header
     */
    private fun inflateSearchHeader(searchKey: String) {
        // Despite the Id suffix, both values are resolved color ints ready for setBackgroundColor
        // and setTextColor.
        val headerBackgroundId =
            ContextCompat.getColor(this, searchViewStyle.searchResultTitleBackgroundColor)
        val headerTextColorId =
            ContextCompat.getColor(
                this,
                searchViewStyle.searchResultTitleTextColor
            )
        findViewById<View>(R.id.layout_search_result_title)
            .setBackgroundColor(headerBackgroundId)
        findViewById<View>(R.id.layout_search_result_title).findViewById<TextView>(
            R.id.search_result_textView
        ).run {
            setTextColor(headerTextColorId)
            // The title string is formatted with the current key, so each searchKey emission
            // rewrites the header text.
            text = getString(R.string.custom_group_kit_search_page_search_result_title, searchKey)
        }
    }

    /**
     * Invoke recyclerview
     */
    private fun initRecyclerView() {
        // init search adapter.
        searchAdapter = SearchAdapter(
            resultList = mutableListOf(),
            clickListener = SearchClickEntryCallback(From.SEARCH),
            styleSetting = searchViewStyle
        )

        // init search history adapter.
        searchHistoryAdapter = SearchAdapter(
            resultList = mutableListOf(),
            clickListener = SearchClickEntryCallback(From.HISTORY),
            styleSetting = searchViewStyle
        )

        // The result list keeps its divider drawable's own color (the tint argument defaults to
        // 0), while the history list tints its divider with historyCellStyle.divideLineColor.
        settingRecyclerView(
            findViewById(R.id.search_recyclerView),
            searchAdapter,
            R.drawable.shape_search_itemdecoration
        )
        settingRecyclerView(
            findViewById(R.id.search_history_recyclerView),
            searchHistoryAdapter,
            R.drawable.shape_search_history_itemdecoration,
            searchViewStyle.historyCellStyle.divideLineColor
        )
    }

    /**
     * Setting of the recyclerView
     *
     * @param recyclerView recyclerView
     * @param adapter recyclerView's adapter
     * @param decorationShape divider drawable resource
     * @param decorationColor divider tint color resource, 0 keeps the drawable's color
     */
    private fun settingRecyclerView(
        recyclerView: RecyclerView,
        adapter: RecyclerView.Adapter<*>,
        decorationShape: Int,
        decorationColor: Int = 0
    ) {
        // Each call adds one more item decoration, so calling it twice on the same list would
        // stack dividers.
        recyclerView.apply {
            layoutManager = LinearLayoutManager(this@SearchActivity)
            this.adapter = adapter
            // The decoration is built with the result-list shape; that drawable is replaced by
            // decorationShape when it resolves and stays in place if getDrawable returns null.
            addItemDecoration(
                PaddingDividerItemDecoration(
                    this@SearchActivity,
                    R.drawable.shape_search_itemdecoration,
                    DividerItemDecoration.VERTICAL
                ).apply {
                    ContextCompat.getDrawable(
                        this@SearchActivity,
                        decorationShape
                    )?.let {
                        // A color of 0 means no tint is applied, matching the default parameter
                        // value.
                        if (decorationColor != 0) {
                            it.setTint(ContextCompat.getColor(this@SearchActivity, decorationColor))
                        }
                        setDrawable(it)
                    }
                    // Left and right insets come from one dimension resource, truncated to whole
                    // pixels by toInt.
                    val padding =
                        resources.getDimension(R.dimen.search_itemDecoration_padding).toInt()
                    this.paddingLeft = padding
                    this.paddingRight = padding
                }

            )
        }
    }

    /**
     * Setting the search zone style.
     */
    private fun initStyle() {
        // Applies every color, title and icon from searchViewStyle; all values are resource ids
        // resolved through ContextCompat.
        findViewById<ConstraintLayout>(R.id.search_container_constraintLayout).setBackgroundColor(
            ContextCompat.getColor(
                this,
                searchViewStyle.backgroundColor
            )
        )
        findViewById<TextView>(R.id.toolbar_title_textView).let {
            it.setText(searchViewStyle.title)
            it.setTextColor(ContextCompat.getColor(this, searchViewStyle.titleColor))
        }
        findViewById<EditText>(R.id.search_editText).apply {
            // Edit-text styling is delegated to SearchEditTextStyle using the nested
            // searchEditTextStyle settings.
            SearchEditTextStyle.appendStyleToView(this, searchViewStyle.searchEditTextStyle)
        }
        findViewById<TextView>(R.id.hot_search_result_title_textView).setTextColor(
            ContextCompat.getColor(
                this,
                searchViewStyle.popularSearchTitleTextColor
            )
        )
        findViewById<ConstraintLayout>(R.id.popular_title_container_constraintLayout)
            .setBackgroundColor(
                ContextCompat.getColor(this, searchViewStyle.popularSearchTitleBackgroundColor)
            )
        findViewById<ImageView>(R.id.search_clear_imageView).let {
            it.setImageResource(searchViewStyle.searchEditTextStyle.inputClearIcon)
        }

        findViewById<View>(R.id.popular_zone_background_view).setBackgroundColor(
            ContextCompat.getColor(this, searchViewStyle.popularSearchBackgroundColor)
        )

        findViewById<RecyclerView>(R.id.search_history_recyclerView).setBackgroundColor(
            ContextCompat.getColor(this, searchViewStyle.historyBackgroundColor)
        )
        findViewById<RecyclerView>(R.id.search_recyclerView).setBackgroundColor(
            ContextCompat.getColor(this, searchViewStyle.searchBackgroundColor)
        )

        // Sets the first popular-section visibility from the current text, using length > 0 rather
        // than the isBlank test the text watcher uses.
        setHotSearchGroupVisibility(findViewById<EditText>(R.id.search_editText).text.length > 0)
    }

    /**
     * Hot search item cell init
     *
     * @param entryList hot search zone list data @see [HotSearchEntry]
     */
    private fun dealHotSearchList(entryList: List<HotSearchEntry>) {
        /**
         * Skip inflating hot search list, while there is no data
         */
        if (entryList.isEmpty()) return

        // An empty list returns above before this line, so earlier chips stay on screen; a
        // non-empty emission clears the old chips so they are not duplicated.
        findViewById<FlexboxLayout>(R.id.hot_search_flexboxLayout).removeAllViews()

        // Entries are displayed in the order HotSearchEntryComparator defines, not the order they
        // arrived in.
        val dealStockId = entryList.sortedWith(HotSearchEntryComparator())

        LayoutInflater.from(this).let {
            // The icon and both colors are resolved once and reused for every chip; the same
            // drawable object is set on each top-three image.
            val mIcon = ContextCompat.getDrawable(
                this,
                searchViewStyle.popularStockCellStyle.topThreeIcon
            )
            val backgroundColorId =
                ContextCompat.getColor(this, searchViewStyle.popularStockCellStyle.backgroundColor)
            val textColorId =
                ContextCompat.getColor(this, searchViewStyle.popularStockCellStyle.textColor)
            for (entry in dealStockId) {
                // Inflated with attachToRoot false so the layout gets the Flexbox parent's layout
                // params, then added explicitly below.
                val layout = it.inflate(
                    R.layout.layout_hot_search_flexbox,
                    findViewById(R.id.hot_search_flexboxLayout),
                    false
                )

                // rank ≦ 3 -> need ic_topThree
                if (entry.rank <= 3) {
                    // Only entries with rank 1, 2 or 3 (rank <= 3) get the top-three icon made
                    // visible; ranks 4 to 6 keep the layout's default image state.
                    layout.findViewById<ImageView>(R.id.top_three_imageView).let { imageView ->
                        imageView.visibility = View.VISIBLE
                        imageView.setImageDrawable(mIcon)
                    }
                }
                // The chip background is tinted rather than replaced, which keeps the shape of the
                // layout's background.
                layout.backgroundTintList = ColorStateList.valueOf(backgroundColorId)
                layout.findViewById<TextView>(R.id.hot_search_title_textView).let { textView ->
                    textView.text = entry.name
                    textView.setTextColor(textColorId)
                }
                // A tap logs analytics, records the entry in history and then opens the page. If
                // intentCreator is null or returns no intent, history is still recorded but no
                // navigation happens.
                layout.setOnClickListener {
                    AnalyticAdapter.logEvent(Search.clickPopularStock())
                    val nextPage =
                        intentCreator?.getPageIntent(this, entry.key, entry.name)

                    //mark click hot search item
                    searchViewModel.addHistory(
                        commKey = entry.key,
                        stockName = entry.name,
                        marketType = entry.marketType
                    )

                    nextPage?.let { page ->
                        startActivity(page)
                    }
                }
                findViewById<FlexboxLayout>(R.id.hot_search_flexboxLayout)
                    .addView(layout)
            }

        }
    }

    /**
     * Close the keyboard once the user starts dragging the list
     */
    private val searchScrollListener: RecyclerView.OnScrollListener =
        object : RecyclerView.OnScrollListener() {
            // The keyboard closes only when the user starts dragging; flings and programmatic
            // scrolls such as scrollToPosition(0) leave it open.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    closeKeyBoard(this@SearchActivity)
                }
            }
        }

    /**
     * gesture when is touched
     */
    private val searchGestureListener =
        object : GestureDetector.SimpleOnGestureListener() {
            // Returning true marks the tap-up as handled by the detector.
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                closeKeyBoard(this@SearchActivity)
                return true
            }
        }

    /**
     * Report a changed result when the data changed before leaving the page
     */
    override fun onBackPressed() {
        // RESULT_OK is set only when the view model reports a change; otherwise the caller gets
        // the activity's default result.
        if (searchViewModel.isDataChanged) {
            setResult(Activity.RESULT_OK)
        }
        super.onBackPressed()
    }

    /**
     * The toolbar up arrow goes through onBackPressed so the changed-data result is set the same
     * way.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * @see [SearchActivity.From]
     */
    private inner class SearchClickEntryCallback(private val from: From) :
        IClickSearchEntry {
        /**
         * Both lists share this flow: log by source, add the entry to history, then navigate only
         * if intentCreator produces an intent.
         */
        override fun onClick(name: String, key: String, marketType: Int) {
            when (from) {
                From.HISTORY -> {
                    AnalyticAdapter.logEvent(Search.clickHistoryStock())
                }
                From.SEARCH -> {
                    AnalyticAdapter.logEvent(Search.clickSearchStock())
                }
            }

            searchViewModel.addHistory(
                commKey = key,
                stockName = name,
                marketType = marketType
            )
            intentCreator?.getPageIntent(key = key, name = name, context = this@SearchActivity)
                ?.let { intent ->
                    startActivity(intent)
                }
        }

        override fun onImageClick(
            status: Status,
            key: String,
            name: String,
            marketType: Int
        ) {
            // The source decides both the analytics event and the isFromHistory flag passed to the
            // dialog factory.
            val isFromHistory = when (from) {
                From.HISTORY -> {
                    AnalyticAdapter.logEvent(Search.clickAddStockFromHistory())
                    true
                }
                From.SEARCH -> {
                    AnalyticAdapter.logEvent(Search.clickAddStockFromSearch())
                    false
                }
            }

            // autoSelectPosition is the position from createIntent (-1 by default); the dialog is
            // shown under the fixed tag "AddEntryDialogFragment".
            iAddStock.getAddStockDialogFragment(
                isFromHistory, key, name, marketType, autoSelectPosition
            )
                .show(supportFragmentManager, "AddEntryDialogFragment")
        }
    }

    /**
     * Tells the shared click callback whether a tap came from the history list or the result list.
     */
    enum class From {
        HISTORY,
        SEARCH
    }

    /**
     * Records the entry in history before asking the view model to add it to a group; docNo and
     * isFromHistory are passed on unchanged.
     */
    override fun addEntryToCustomGroup(
        isFromHistory: Boolean,
        docNo: Int,
        commKey: String,
        commName: String,
        marketType: Int
    ) {
        searchViewModel.addHistory(commKey, commName, marketType)
        searchViewModel.addStockInGroup(
            isFromHistory = isFromHistory,
            docNo = docNo,
            commKey = commKey
        )
    }

    /**
     * A null group list from the view model is returned as an empty list, so callers never receive
     * null.
     */
    override fun getCustomGroupData(): List<CustomGroupData> {
        return searchViewModel.getCustomGroupDataList() ?: listOf()
    }
}
