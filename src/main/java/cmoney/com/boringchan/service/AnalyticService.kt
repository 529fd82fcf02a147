/*
 * Turns UI actions into named analytics events. Each public method builds an event name and string
 * parameters and hands them to logEvent, which drops null parameters and passes the rest to
 * AnalyticAdapter. initializeFlurryAgent must run first, since it starts the adapter and stores
 * the application context that setUserAuthProperty needs. Two setters record where a Facebook
 * login or a stock add began, and the matching event methods read that state later. Enum constant
 * names are logged as parameter values, so renaming a constant changes what the reports receive.
 */
package cmoney.com.boringchan.service

import android.content.Context
import android.liqi.com.library.cmoney.client.model.UserAuthState

import cmoney.com.boringchan.R
import cmoney.com.boringchan.model.AppNotice
import cmoney.com.boringchan.model.FilterMonitorTarget
import cmoney.com.boringchan.model.api.MonitorStrategy
import cmoney.com.boringchan.utils.ConditionFilterHelper
import cmoney.com.boringchan.utils.Enums
import cmoney.com.boringchan.viewModel.MarketIndexMainViewModel

import com.privovio.android_analytics.AnalyticAdapter
import com.privovio.android_analytics.FlurryInitParam

/**
 * The app's user-behaviour events. Each event goes through AnalyticAdapter to Flurry and to
 * Firebase Analytics; the user's auth tier is a Firebase user property (AudiencesService).
 * Event and parameter names are ASCII (Firebase takes letters, digits and "_" only).
 */
object AnalyticService {

    /**
     * Null until initializeFlurryAgent runs; only setUserAuthProperty reads it.
     */
    private var appContext: Context? = null

    // Where the Facebook login now running started; loginFBSuccess reports it.
    private var fbLoginLocal: FBLoginLocal? = null

    // The page the user went to add a stock from; addGroupStockItem reports it.
    private var addingGroupStockPort: FromPage? = null

    // The tabs of the long/short pick-up pages and of the group stock page, by position.
    private val pickUpTabs = listOf("price_volume", "chip_focus", "net_buy_sell", "basic_info")

    /**
     * Each constant's name is sent as the "from" value of open_iap, so the names are part of the
     * logged data.
     */
    enum class OpenIAPFrom {
        ChooseLogShort,
        CloudMonitorSettingsPage,
        MonitorSettingsPage,
        GroupStockChip,
        GroupStockNetBuySell,
        GroupStockBasicInfo,
        VideoArticlePage,
        TrialCapital,
        TrialInstitutional,
        TrialMainForce,
        TrialRevenue,
        TrialFiveFile,
        TrialTrendLine,
        TrialWeekK
    }

    /**
     * The names go out as the "chart" parameter of index_sub_chart_change.
     */
    enum class IndexSubChartType { Trend, DayK, WeekK }

    /**
     * Stored by setAddingGroupStockPort and logged by addGroupStockItem.
     */
    enum class FromPage { GROUP_STOCK, SEARCH, DETAIL_CHART }

    enum class StockDetailPort { GROUP_STOCK, PICK_UP, MONITOR_NOTIFY }

    enum class MonitorEditorPort { GROUP_STOCK, MONITOR_GROUP_STOCK, SEARCH, DETAIL_CHART }

    enum class MonitorNotifyEditorPort { MONITOR_NOTIFY, CLOUD_MONITOR_NOTIFY }

    enum class FilterPageFromEnum { TitleCondition, NavCondition }

    /**
     * Kept by setFbLoginLocal until the next call replaces it; loginFBSuccess logs its name.
     */
    enum class FBLoginLocal { NORMAL, REGISTER }

    enum class ClickVideoFrom { LONG, SHORT, CUSTOM }

    enum class CustomGroupEditEnum { ADD_CUSTOM_GROUP, EDIT_CUSTOM_GROUP, ADD_CUSTOM_STOCK, EDIT_CUSTOM_STOCK }

    enum class IAPEvent { ClickUpgrade, ClickContact, ClickRecovery }

    enum class StorePurchaseEvent { PurchaseSuccess, PurchaseFail }

    /**
     * Logged by name as the "button" parameter of more_page_button_click.
     */
    enum class MorePageButtonEnum {
        BUTTON_DESCRIPTION,
        BUTTON_VIDEO,
        BUTTON_SCREEN,
        BUTTON_FB,
        BUTTON_FREE_TEACH,
        BUTTON_LINE,
        BUTTON_SHARE,
        BUTTON_SCORE,
        BUTTON_FEEDBACK
    }

    /**
     * Logged by name as the "page" parameter of detail_page_change_tab.
     */
    enum class StockSubPageEnum {
        SUB_PAGE_DAILY_K,
        SUB_PAGE_WEEKLY_K,
        SUB_PAGE_TREND,
        SUB_PAGE_CAPITAL,
        SUB_PAGE_INSTITUTION,
        SUB_PAGE_FORCE,
        SUB_PAGE_REVENUE,
        SUB_PAGE_FIVE
    }

    /**
     * Logged by name as the "button" parameter of draw_line_page_button.
     */
    enum class DrawLinePageEnum {
        DRAW_LINE,
        SELECT_LINE,
        SELECT_RECT,
        SELECT_HAND_DRAW,
        SELECT_TEXT,
        SELECT_MOVE,
        SAVE,
        SAVE_SURE,
        SAVE_CANCEL,
        CANCEL,
        CANCEL_WANNA_SAVE,
        CANCEL_NOT_SAVE,
        SHARE,
        REVIEW,
        REVIEW_CLICK,
        REVIEW_SHARE,
        REVIEW_DELETE,
        REVIEW_CANCEL
    }

    /**
     * Starts Flurry with the app's key and has every event also logged to Firebase; runs once, in
     * App.onCreate.
     */
    fun initializeFlurryAgent(context: Context) {
        // The application context is kept rather than the one passed in, so a passed Activity is
        // not held here.
        appContext = context.applicationContext
        AnalyticAdapter.init(context, FlurryInitParam(R.string.flurry_api_key), isNeedFirebaseLog = true)
    }

    // region user properties

    /** Sets the "user_type" property from the member's auth state (see AudiencesService). */
    fun setUserAuthProperty(authState: UserAuthState) {
        // Returns silently before initializeFlurryAgent, so an auth state given that early sets no
        // property.
        val context = appContext ?: return
        AudiencesService.getInstance(context).divideUserAuthProperty(authState)
    }

    fun setFbLoginLocal(local: FBLoginLocal) {
        // Not cleared after loginFBSuccess, so a later login reports the same origin unless this
        // is called again.
        fbLoginLocal = local
    }

    fun setAddingGroupStockPort(from: FromPage) {
        addingGroupStockPort = from
    }

    // endregion

    // region login

    fun loginFBSuccess() {
        // Before any setFbLoginLocal, the name is null and the event goes out without "from".
        logEvent("login_fb_success", "from" to fbLoginLocal?.name)
    }

    fun normalLoginSuccess() {
        logEvent("login_normal_success")
    }

    fun normalRegisterSuccess() {
        logEvent("register_normal_success")
    }

    // endregion

    // region purchase

    fun logOpenIAP(from: OpenIAPFrom) {
        logEvent("open_iap", "from" to from.name)
    }

    fun logIAPEvent(event: IAPEvent) {
        logEvent("iap_page_click", "button" to event.name)
    }

    fun logStorePayment(event: StorePurchaseEvent) {
        // The constant name, success or failure, is sent under "result".
        logEvent("store_payment", "result" to event.name)
    }

    // endregion

    // region pages

    fun morePageButtonClicked(button: MorePageButtonEnum) {
        logEvent("more_page_button_click", "button" to button.name)
    }

    fun logFinishTutor(isReadAll: Boolean) {
        // Sent as the string "true" or "false".
        logEvent("finish_tutor", "read_all" to isReadAll.toString())
    }

    fun logIndexSubChartChangeEvent(indexType: MarketIndexMainViewModel.IndexType, chartType: IndexSubChartType) {
        // Logs the index type's name and the sub-chart's name in one event.
        logEvent("index_sub_chart_change", "index" to indexType.name, "chart" to chartType.name)
    }

    fun logPickUpPageChangeTab(tab: Int) {
        // Positions 0 to 3 map to pickUpTabs, so 1 gives "chip_focus". Any other index, including
        // a negative one, is sent as its number, such as "5".
        logEvent("pick_up_page_change_tab", "tab" to (pickUpTabs.getOrNull(tab) ?: tab.toString()))
    }

    fun logCustomGroupPickUpPageChangeTab(tab: Int) {
        // Same tab names and fallback as the pick-up page, under its own event name.
        logEvent("group_stock_page_change_tab", "tab" to (pickUpTabs.getOrNull(tab) ?: tab.toString()))
    }

    fun logDetailPageChangeTab(page: StockSubPageEnum) {
        logEvent("detail_page_change_tab", "page" to page.name)
    }

    fun logDrawLinePageButton(button: DrawLinePageEnum) {
        logEvent("draw_line_page_button", "button" to button.name)
    }

    fun enterStockDetail(stockId: String?, from: StockDetailPort) {
        // A null stockId drops the "stock_id" parameter but still logs the event.
        logEvent("enter_stock_detail", "stock_id" to stockId, "from" to from.name)
    }

    fun enterMonitorEditor(from: MonitorEditorPort) {
        logEvent("enter_monitor_editor", "from" to from.name)
    }

    fun enterMonitorNotifyEditor(from: MonitorNotifyEditorPort) {
        logEvent("enter_monitor_notify_editor", "from" to from.name)
    }

    fun enterFilterPageFrom(from: FilterPageFromEnum) {
        logEvent("enter_filter_page", "from" to from.name)
    }

    fun clickVideoIcon(from: ClickVideoFrom) {
        logEvent("click_video_icon", "from" to from.name)
    }

    fun checkChipStatusSummary() {
        logEvent("check_chip_status_summary")
    }

    // endregion

    // region group stocks and monitors

    fun editGroupStock(action: CustomGroupEditEnum) {
        logEvent("edit_group_stock", "action" to action.name)
    }

    fun addGroupStockItem(stockId: String) {
        // Without an earlier setAddingGroupStockPort, "from" is left out; the stored page is not
        // reset after logging.
        logEvent("add_group_stock_item", "stock_id" to stockId, "from" to addingGroupStockPort?.name)
    }

    fun recordMonitorStrategy(symbolCode: String, strategy: MonitorStrategy) {
        // Only the strategy's scope name is logged, not the rest of its settings.
        logEvent("record_monitor_strategy", "stock_id" to symbolCode, "strategy" to strategy.scope.name)
    }

    fun activeCloudMonitor(appNotice: AppNotice) {
        // subcategory is sent in its toString form.
        logEvent("active_cloud_monitor", "item" to appNotice.name, "subcategory" to appNotice.subcategory.toString())
    }

    // endregion

    // region condition filters

    fun updateFilterMonitorTargets(target: FilterMonitorTarget) {
        // With no else branch, a new FilterMonitorTarget subtype makes this when stop compiling
        // until it gets a name.
        val name = when (target) {
            is FilterMonitorTarget.TaiwanListedCompanyAtMarket -> "listed_company"
            is FilterMonitorTarget.FuturesAndWarrant -> "futures_and_warrant"
            is FilterMonitorTarget.DayTradeAvailable -> "day_trade_available"
            is FilterMonitorTarget.MySelectionStocks -> "my_selection_stocks"
        }
        logEvent("update_filter_monitor_target", "target" to name)
    }

    /** Logs one event for each long condition the saved settings turn on. */
    fun updateLongFilter(settings: ConditionFilterHelper.LongBaseFilterSettings) {
        // Conditions are collected in check order and each becomes its own event, so three enabled
        // conditions send three long_filter_condition events.
        val conditions = mutableListOf<Enums.LongFilterCondition>()
        with(settings) {
            if (granvilleOver) conditions.add(Enums.LongFilterCondition.GranvilleOver)
            if (smoothOver) conditions.add(Enums.LongFilterCondition.SmoothOver)
            if (newHighForm) conditions.add(Enums.LongFilterCondition.NewHighForm)
            if (inBullMarket) conditions.add(Enums.LongFilterCondition.InBullMarket)
            if (majorBuy) conditions.add(Enums.LongFilterCondition.MajorBuy)
            if (institutionalBuy) conditions.add(Enums.LongFilterCondition.InstitutionalBuy)
            if (chipsPeriodBull) conditions.add(Enums.LongFilterCondition.ChipsPeriodBull)
            // The name is built from the count's ordinal, so ordinal 3 gives
            // PriceHigherThan3MaLine; valueOf throws IllegalArgumentException if no constant has
            // that name.
            if (movingAverageSwitch) {
                // MoreThan0..MoreThan5 in the order of PriceHigherThan0MaLine..PriceHigherThan5MaLine
                conditions.add(Enums.LongFilterCondition.valueOf("PriceHigherThan${priceHigherThanMaLineCount.ordinal}MaLine"))
            }
            // The three capital sizes count only while the share capital switch is on, and several
            // can be logged at once.
            if (shareCapitalSwitch) {
                if (minShareCapital) conditions.add(Enums.LongFilterCondition.MinShareCapital)
                if (midShareCapital) conditions.add(Enums.LongFilterCondition.MidShareCapital)
                if (maxShareCapital) conditions.add(Enums.LongFilterCondition.MaxShareCapital)
            }
            // Built from the level's name without its prefix, so HigherThan200 gives
            // TotalQtyHigher200; a missing constant makes valueOf throw.
            if (volumeSwitch) conditions.add(Enums.LongFilterCondition.valueOf("TotalQtyHigher${volumeLevel.amount}"))
            if (volume5MASwitch) conditions.add(Enums.LongFilterCondition.valueOf("Qty5MAHigher${volume5MALevel.amount}"))
            // Today's higher and lower flags are read only under todayPriceSwitch, and both may be
            // logged.
            if (todayPriceSwitch) {
                if (todayHigher) conditions.add(Enums.LongFilterCondition.TodayHigher)
                if (todayLower) conditions.add(Enums.LongFilterCondition.TodayLower)
            }
            // These three are logged whenever set, with no switch above them.
            if (hasFuture) conditions.add(Enums.LongFilterCondition.HasFuture)
            if (hasWarrant) conditions.add(Enums.LongFilterCondition.HasWarrant)
            if (dayTradeAvailable) conditions.add(Enums.LongFilterCondition.DayTradeAvailable)
        }
        // The parameter is each constant's condition value, not its enum name.
        conditions.forEach { logEvent("long_filter_condition", "condition" to it.condition) }
    }

    /** Logs one event for each short condition the saved settings turn on. */
    fun updateShortFilter(settings: ConditionFilterHelper.ShortBaseFilterSettings) {
        // Mirrors updateLongFilter for the short side, with its own condition names.
        val conditions = mutableListOf<Enums.ShortFilterCondition>()
        with(settings) {
            if (granvilleBreak) conditions.add(Enums.ShortFilterCondition.GranvilleBreak)
            if (granvilleHead) conditions.add(Enums.ShortFilterCondition.GranvilleHead)
            if (newLowForm) conditions.add(Enums.ShortFilterCondition.NewLowForm)
            if (inBearMarket) conditions.add(Enums.ShortFilterCondition.InBearMarket)
            if (majorSell) conditions.add(Enums.ShortFilterCondition.MajorSell)
            if (institutionalSell) conditions.add(Enums.ShortFilterCondition.InstitutionalSell)
            if (chipsPeriodBear) conditions.add(Enums.ShortFilterCondition.ChipsPeriodBear)
            // The name uses ordinal + 1, so ordinal 0 gives PriceLowerThan1MaLine; valueOf throws
            // if no such constant exists.
            if (movingAverageSwitch) {
                // LessThan1..LessThan6 in the order of PriceLowerThan1MaLine..PriceLowerThan6MaLine
                conditions.add(Enums.ShortFilterCondition.valueOf("PriceLowerThan${priceLowerThanMaLineCount.ordinal + 1}MaLine"))
            }
            if (shareCapitalSwitch) {
                if (minShareCapital) conditions.add(Enums.ShortFilterCondition.MinShareCapital)
                if (midShareCapital) conditions.add(Enums.ShortFilterCondition.MidShareCapital)
                if (maxShareCapital) conditions.add(Enums.ShortFilterCondition.MaxShareCapital)
            }
            // Same TotalQtyHigher and Qty5MAHigher names as the long side, but looked up in
            // ShortFilterCondition.
            if (volumeSwitch) conditions.add(Enums.ShortFilterCondition.valueOf("TotalQtyHigher${volumeLevel.amount}"))
            if (volume5MASwitch) conditions.add(Enums.ShortFilterCondition.valueOf("Qty5MAHigher${volume5MALevel.amount}"))
            if (todayPriceSwitch) {
                if (todayHigher) conditions.add(Enums.ShortFilterCondition.TodayHigher)
                if (todayLower) conditions.add(Enums.ShortFilterCondition.TodayLower)
            }
            if (hasFuture) conditions.add(Enums.ShortFilterCondition.HasFuture)
            if (hasWarrant) conditions.add(Enums.ShortFilterCondition.HasWarrant)
            if (dayTradeAvailable) conditions.add(Enums.ShortFilterCondition.DayTradeAvailable)
        }
        // Sent under short_filter_condition, one event per collected condition.
        conditions.forEach { logEvent("short_filter_condition", "condition" to it.condition) }
    }

    // endregion

    // HigherThan200 -> "200"
    private val Enums.VolumeLevel.amount: String
        get() = name.removePrefix("HigherThan")

    /** Parameters without a value are left out. */
    private fun logEvent(eventName: String, vararg params: Pair<String, String?>) {
        // Pairs with a null value are removed before toMap; with a repeated key, the last pair
        // would win.
        val eventParams = params.mapNotNull { (key, value) -> value?.let { key to it } }.toMap()
        AnalyticAdapter.logEvent(eventName, eventParams)
    }
}
