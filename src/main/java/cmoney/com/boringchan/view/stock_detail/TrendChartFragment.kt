/*
 * Shows a live intraday trend chart and quote panel for the stock chosen in the shared
 * StockDetailViewModel, and can hand a snapshot of the chart to the image editor. bindData feeds
 * each instant quote from StockDetailService into subjectChartData as JSON and colours the quote
 * fields. The channel is reconnected only while relayIsVisible is true. onSupportVisible attaches
 * the shared MarboView and subscribes it to subjectChartData. onSupportInvisible drops that
 * subscription and the channel again, so chart work happens only while the page is shown.
 */
package cmoney.com.boringchan.view.stock_detail

import android.graphics.Bitmap
import android.graphics.Color
import android.liqi.com.library.cmoney.client.model.SymbolStockDetail
import android.liqi.com.library.cmoney.client.service.StockDetailService
import android.liqi.com.library.extension.toDecimalFormat
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import cmoney.com.boringchan.R
import cmoney.com.boringchan.extension.startWithoutTabs
import cmoney.com.boringchan.service.AnalyticService
import cmoney.com.boringchan.service.StockShortInfoService
import cmoney.com.boringchan.utils.Enums
import cmoney.com.boringchan.utils.bitmapWithStockId
import cmoney.com.boringchan.view.BaseFragment
import cmoney.com.boringchan.view.custom.TitleContentView
import cmoney.com.boringchan.view.stock_detail.editImage.ImageEditorFragment
import cmoney.com.boringchan.view.stock_detail.editImage.ImageType
import cmoney.com.boringchan.viewModel.EditImageViewModel
import cmoney.com.boringchan.viewModel.StockDetailViewModel
import com.google.gson.Gson
import com.jakewharton.rxrelay2.BehaviorRelay
import com.mdbs.marbo.MarboView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import java.util.Calendar
import kotlinx.android.synthetic.main.fragment_trend_chart.*
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel

/**
 * 走勢圖
 */
class TrendChartFragment : BaseFragment() {

    companion object {
        fun newInstance() = TrendChartFragment()
    }

    /**
     * Chart currently attached to this page; set in onSupportVisible, used for snapshots and
     * clearing, and nulled in onDestroyView.
     */
    private var marboView: MarboView? = null
    /**
     * Latest chart payload as JSON; being a BehaviorSubject, a chart subscribing on each
     * visibility immediately gets the last payload.
     */
    private val subjectChartData = BehaviorSubject.create<String>()
    /**
     * Starts false; gates channel connection in bindData so a target change only connects while
     * the page is visible.
     */
    private val relayIsVisible = BehaviorRelay.createDefault(false)
    /**
     * Holds only the chart's subscription; cleared on every invisibility so at most one chart
     * subscription is active per visible period.
     */
    private val chartDataDisposable = CompositeDisposable()
    /**
     * Holds the quote and target subscriptions made once in bindData; cleared, not disposed, in
     * onDestroyView so it stays reusable if the view is recreated.
     */
    private val disposable = CompositeDisposable()
    /**
     * Both view models come from Koin's getSharedViewModel, so they are shared with the host
     * activity and other fragments using it.
     */
    private val detailViewModel by lazy { getSharedViewModel<StockDetailViewModel>() }
    private val sharedViewModelEdit by lazy { getSharedViewModel<EditImageViewModel>() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_trend_chart, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only the draw button listener is set here; data binding waits for onActivityCreated.
        setListener(view)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        bindData()
    }

    private fun setListener(view: View) {
        view.findViewById<TextView>(R.id.go_to_draw_textView).setOnClickListener {
            // Snapshot and editor are offered only on API 26 (O) and above; older devices just get
            // a toast.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                AnalyticService.logDrawLinePageButton(AnalyticService.DrawLinePageEnum.DRAW_LINE)
                kChartShot()
            }else{
                Toast.makeText(requireContext(), getString(R.string.title_upgrade_auth),Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun bindData() {
        val gson = Gson()

        // 訂閱 StockDetailService instantDataChannel，有新值時更新 subjectChartData 與報價欄位
        StockDetailService.instance.instantDataChannel
            .subscribe { data ->
                Log.d(TAG, "subscribe on 走勢")
                // Rebuilds the list on the emitted object itself before adding the live point, so
                // the JSON below carries it.
                data.unSortedChartData = data.getChartData()
                if (!data.isCloseMarket) { // 盤中
                    //手動加上即時值
                    val lastValue=SymbolStockDetail.ChartData(
                        closePrice = data.price,
                        openPrice = data.open,
                        highPrice = data.high,
                        lowPrice = data.low,
                        // ChartData has no reference-price field; the detail's RefPrice goes out with it.
                        time = Calendar.getInstance().time.time.div(1000).toString(),
                        volume = data.volume)
                    data.unSortedChartData.add(lastValue)
                }
                // The whole detail object, not just the chart list, is serialized; LoadTrendData
                // receives this string.
                subjectChartData.onNext(gson.toJson(data))

                // Reference price for colouring; null when refPrice is missing or not numeric.
                val prevPrice = data.refPrice?.toDoubleOrNull()
                // Each of the five quotes becomes (text, reference, parsed value), destructured
                // positionally, so the list order must match the names.
                val (buy, sell, high, low, open) = listOf(
                    data.bidPrice1,
                    data.askPrice1,
                    data.high,
                    data.low,
                    data.open
                ).map { price ->
                    Triple(price, prevPrice, price?.toDoubleOrNull())
                }
                listOf(
                    Pair(buy, titleContent_buy),
                    Pair(sell, titleContent_sell),
                    Pair(high, high_titleContentView),
                    Pair(low, low_titleContentView),
                    Pair(open, open_titleContent)
                ).forEach { (target, view) ->
                    val (p, np, dp) = target
                    // Without a numeric reference or quote the text is shown in white; an
                    // unparsable refPrice makes all five fields white.
                    if (np == null || dp == null) {
                        view.setContentColor(Color.WHITE)
                        view.setContent(p)
                        return@forEach
                    }
                    when {
                        // Above reference is red, below is green, equal is white; e.g. ref "100",
                        // bid "101.5" gives red, bid "99" gives green.
                        dp > np -> {
                            view.setContentColorRes(R.color.red_d24d3f)
                            view.setContent(p)
                        }
                        dp < np -> {
                            view.setContentColorRes(R.color.green_39b54a)
                            view.setContent(p)
                        }
                        else -> {
                            view.setContentColor(Color.WHITE)
                            view.setContent(p)
                        }
                    }
                }
                // Tick volume is green for TickState.IN and red for every other state.
                if(data.tickState == SymbolStockDetail.TickState.IN)
                quantity_titleContentView.setContentColorRes(R.color.green_39b54a)
                else
                quantity_titleContentView.setContentColorRes(R.color.red_d24d3f)
                quantity_titleContentView.setContent(data.volume)

                //累積成交量
                total_volume_titleContentView.setContentColorRes(R.color.yellow_ffc100)
                total_volume_titleContentView.setContent(data.totalVolume_2)

                titleContent_radioUpDown.setContentColorRes(R.color.yellow_ffc100)
                // Amplitude is formatted with pattern ##0.00 and a percent sign appended.
                titleContent_radioUpDown.setContent(data.calculateAmplitude().toDecimalFormat("##0.00")+"%")

            }.addTo(disposable)

        // For each target id, switchMap listens to visibility and re-emits the id on every true
        // value, so showing the page again reconnects the channel for the current stock.
        detailViewModel.currentTargetId
            .switchMap {
                relayIsVisible.filter { it }.map { _ -> it }
            }
            .doOnNext {
                // Disconnecting first keeps a single live channel when switching stocks or
                // re-showing the page.
                StockDetailService.instance.disconnectChannel()
                StockDetailService.instance.connectChannel(it)
                // Clearing the fields keeps the previous stock's quotes from lingering until the
                // new channel emits.
                titleContent_buy.resetContent()
                titleContent_sell.resetContent()
                open_titleContent.resetContent()
                quantity_titleContentView.resetContent()
                total_volume_titleContentView.resetContent()
                titleContent_radioUpDown.resetContent()
                high_titleContentView.resetContent()
                low_titleContentView.resetContent()

            }.switchMap {
                // switchMap drops any pending short-info request when a newer id arrives; the text
                // is updated only when the info has complete data.
                StockShortInfoService.requestTotalData()
                    .map { info ->
                        if (info.hasCompleteData()) {
                            val (ch, cw, cf) = listOf(
                                Pair(info.dayTradeSet, R.string.can),
                                Pair(info.warrantSet, R.string.exist),
                                Pair(info.futuresSet, R.string.exist)
                            ).map { (s, id) ->
                                when {
                                    // A set containing the current id gives the positive word;
                                    // otherwise the matching negative string is used.
                                    s.contains(it) -> getString(id)
                                    else -> getString(
                                        when (id) {
                                            R.string.can -> R.string.can_not
                                            R.string.exist -> R.string.exist_not
                                            else -> 0
                                        }
                                    )
                                }
                            }
                            val sText =
                                getString(R.string.format_target_short_info, ch, cw, cf).let { format ->
                                    String.format(format)
                                }
                            tv_shortInfo.text = sText

                        }
                    }
            }

            .subscribe()
            .addTo(disposable)

    }

    private fun kChartShot() {
        // Runs in the fragment's lifecycle scope so it is cancelled with the lifecycle; the bitmap
        // arrives through the chart's callback.
        lifecycleScope.launch {
            marboView?.getBitMapFromSurfaceView { bitmap ->
                jumpToDraw(bitmap)
            }
        }
    }

    fun jumpToDraw(bitmap: Bitmap) {
        // Up or up-limit gives red with the up arrow, down or down-limit gives green with the down
        // arrow, anything else or null gives white and a blank arrow.
        val upDownState = detailViewModel.relayMainState.value?.ratioUpDownState
        var upDownImage: String? = null
        val upDownColor: Int = when (upDownState) {
                Enums.RatioUpDownState.UP, Enums.RatioUpDownState.UP_LIMIT -> {
                    upDownImage = resources.getString(R.string.up_arrow)
                    ContextCompat.getColor(requireContext(), R.color.red_fb2d26)}
                Enums.RatioUpDownState.DOWN, Enums.RatioUpDownState.DOWN_LIMIT -> {
                    upDownImage = resources.getString(R.string.down_arrow)
                    ContextCompat.getColor(requireContext(), R.color.green_39b54a)}
                else -> ContextCompat.getColor(requireContext(), R.color.white_255)
            }
        // The stock id and name fall back to fixed placeholder text, the same values for the
        // record and the stamped bitmap.
        sharedViewModelEdit.createNewImage(
            sharedViewModelEdit.currentStockId.value?: "股票代號",
            detailViewModel.relayMainState.value?.stockName ?: "股票名稱",
            ImageType.TREND,
            bitmap.bitmapWithStockId(
                sharedViewModelEdit.currentStockId.value?:"股票代號",
                detailViewModel.relayMainState.value?.stockName ?: "股票名稱",
                detailViewModel.relayMainState.value?.price?:"-",
                upDownImage?: " ",
                detailViewModel.relayMainState.value?.ratioUpDownTitle ?: "-",
                upDownColor))

        //判斷是否從搜尋頁面進入 跳Fragment
        if(detailViewModel.isFromSearchActivity.value == true) {
            // From the search screen, the editor is added into FragmentBaseActivity's container and put on the
            // back stack so Back returns to this detail.
            requireActivity().supportFragmentManager.beginTransaction()
                .addToBackStack("SearchStockDetail")
                .add(R.id.container,
                    ImageEditorFragment.newInstance(),
                    "SearchImageEditor")
                .commit()
        }else{
            // Outside the search flow the editor opens through startWithoutTabs.
            startWithoutTabs(ImageEditorFragment.newInstance())
        }

    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        relayIsVisible.accept(true)
        // One chart instance is reused when the singleton exists; otherwise a new one is created
        // on the activity.
        val chart = MarboView.GetSingleton() ?: MarboView(activity)
        marboView = chart

        // Attached only when the view exists; removeAllViews clears every child of the chart's
        // previous parent before it joins this holder.
        view?.let {
            (chart.parent as? ViewGroup)?.removeAllViews()
            chart.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            it.findViewById<LinearLayout>(R.id.marboView_holder).addView(chart)
        }


        chart.SetTrendYScale(1f)
        // Static resume counterpart to OnActivityPause in onPause.
        MarboView.OnActivityResume()
        subjectChartData.subscribe {
            chart.LoadTrendData(it, true)
            // After each load a synthetic down event (action 0) at (0,0) is dispatched to the
            // chart.
            chart.onTouchEvent(MotionEvent.obtain(100, 100, 0, 0f, 0f, 0))
        }.addTo(chartDataDisposable)
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        relayIsVisible.accept(false)
        // Invisibility stops the quote channel, the chart subscription and the drawn chart, while
        // the subjectChartData and relay subscriptions stay alive.
        StockDetailService.instance.disconnectChannel()
        chartDataDisposable.clear()
        marboView?.ClearChart()

    }

    override fun onPause() {
        // Static pause is called before super.onPause, mirroring the resume call in
        // onSupportVisible.
        MarboView.OnActivityPause()
        super.onPause()
    }

    override fun onDestroyView() {
        marboView = null
        // Stops the quote and target subscriptions tied to this view; bindData subscribes again
        // when the activity-created callback runs.
        disposable.clear()
        super.onDestroyView()
    }
}
