/*
 * Shows a summary of a market index (open, previous close, high, low, up and down counts, traded
 * amount) and a trend chart for whichever index the parent fragment's ViewModel currently selects.
 * onActivityCreated fetches that shared ViewModel, and bindData needs it because mainViewModel is
 * lateinit. onSupportVisible attaches the shared MarboView into this layout, resumes it and
 * subscribes. Each emission fills the text views and pushes a JSON TrendModel into the chart.
 * onSupportInvisible drops the chart reference, pauses MarboView and clears the subscription, so
 * the chart is only fed while this fragment is visible.
 */
package cmoney.com.boringchan.view.market_index

import android.graphics.Color
import android.liqi.com.library.cmoney.client.model.MarketIndexInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import cmoney.com.boringchan.R
import cmoney.com.boringchan.view.BaseFragment
import cmoney.com.boringchan.view.custom.TitleContentView
import cmoney.com.boringchan.viewModel.MarketIndexMainViewModel
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.mdbs.marbo.MarboView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import java.text.DecimalFormat

class MarketIndexTrendFragment : BaseFragment() {
    companion object {
        fun newInstance(): MarketIndexTrendFragment {
            return MarketIndexTrendFragment()
        }
    }

    private lateinit var mainViewModel: MarketIndexMainViewModel

    var marboView: MarboView? = null

    /**
     * Cleared rather than disposed on hide, so the same container can collect the new subscription
     * each time the fragment becomes visible again.
     */
    private val chartDataDisposable = CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_market_index_trend, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The ViewModel is scoped to the parent fragment, so index selection and price data are
        // shared with it; requireParentFragment throws IllegalStateException if this fragment has
        // no parent fragment.
        mainViewModel = requireParentFragment().run {
            ViewModelProvider(this).get(MarketIndexMainViewModel::class.java)
        }

        setView()
    }

    private fun setView() {
        view!!.findViewById<TitleContentView>(R.id.total_volume_titleContentView)
            .setContentColor(ContextCompat.getColor(requireContext(), R.color.yellow_ffd200))
    }

    private fun bindData() {
        // switchMap drops the previous subject's subscription whenever the selected index type
        // changes, so only the chosen index (TAIEX or OTC) updates the views.
        mainViewModel.relayMarketIndexType
            .switchMap {
                if (it == MarketIndexMainViewModel.IndexType.TAIEX) {
                    mainViewModel.subjectTAIEX
                } else {
                    mainViewModel.subjectOTCIndex
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                val decimalFormat = DecimalFormat("##0.00")

                // Colours a value against the reference price: with refPrice 100, a value of 101
                // turns red, 99 turns green and 100 turns white. If refPrice is NaN, both
                // comparisons are false and the colour is left as it was.
                fun setTitleContentViewValue(view: TitleContentView, preClosePrice: Double, value: Double) {
                    view.setContent(decimalFormat.format(value))
                    when {
                        value > preClosePrice -> {
                            view.setContentColor(ContextCompat.getColor(requireContext(), R.color.red_ff2b2b))
                        }
                        value < preClosePrice -> {
                            view.setContentColor(ContextCompat.getColor(requireContext(), R.color.green_39b54a))
                        }
                        !preClosePrice.isNaN() -> {
                            view.setContentColor(Color.WHITE)
                        }
                    }
                }

                // 開盤價
                setTitleContentViewValue(
                    view = view!!.findViewById<TitleContentView>(R.id.open_titleContent),
                    preClosePrice = it.refPrice,
                    value = it.openPrice
                )

                // 昨收價
                view!!.findViewById<TitleContentView>(R.id.titleContent_prevClose).setContent(decimalFormat.format(it.refPrice))

                // 最高
                setTitleContentViewValue(
                    view = view!!.findViewById<TitleContentView>(R.id.high_titleContentView),
                    preClosePrice = it.refPrice,
                    value = it.highPrice
                )

                // 最低
                setTitleContentViewValue(
                    view = view!!.findViewById<TitleContentView>(R.id.low_titleContentView),
                    preClosePrice = it.refPrice,
                    value = it.lowPrice
                )

                // 上漲/下跌
                view!!.findViewById<TitleContentView>(R.id.titleContent_upQty).setContent(it.upQty.toString())
                view!!.findViewById<TitleContentView>(R.id.titleContent_downQty).setContent(it.downQty.toString())

                // 成交金額
                view!!
                    .findViewById<TitleContentView>(R.id.total_volume_titleContentView)
                    .setContent(decimalFormat.format((it.totalVolume / 100000000.0)))

                // marbo 走勢圖
                val trendModel = TrendModel(
                    refPrice = it.refPrice,
                    chartData = it.chartDataMap.values.map { data ->
                        data.copy().apply {
                            volume = volume / 100000000
                        }
                    }
                )

                // Skipped when the fragment is hidden, because onSupportInvisible sets marboView
                // to null while emissions may still be in flight on the main thread.
                marboView?.also { marbo ->
                    marbo.LoadTrendData(
                        Gson().toJson(trendModel),
                        true
                    )

                    // After every load, a synthetic ACTION_DOWN at (0, 0) with down and event time
                    // 100 ms is sent straight to the chart's onTouchEvent.
                    marbo.onTouchEvent(
                        MotionEvent.obtain(
                            100L,
                            100L,
                            MotionEvent.ACTION_DOWN,
                            0F,
                            0F,
                            0
                        )
                    )
                }
            }
            .addTo(chartDataDisposable)
    }

    override fun onSupportVisible() {
        super.onSupportVisible()

        // Reuses the library singleton when one exists, so the same chart view may move between
        // fragments.
        val marboView = MarboView.GetSingleton() ?: MarboView(activity)
        this.marboView = marboView

        if (view != null) {
            // 上一個 parent
            (marboView.parent as? ViewGroup)?.removeAllViews()
            marboView.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            view!!.findViewById<LinearLayout>(R.id.marboView_holder).addView(marboView)
        }

        // Resume, the Y scale and the subscription happen on every visible transition, paired with
        // the pause and clear in onSupportInvisible.
        MarboView.OnActivityResume()

        marboView.SetTrendYScale(-0.1f)

        bindData()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()

        marboView = null
        MarboView.OnActivityPause()
        chartDataDisposable.clear()
    }

    /**
     * Serialised by Gson with the keys RefPrice and ChartData as the JSON passed to LoadTrendData.
     */
    data class TrendModel(
        @SerializedName("RefPrice") val refPrice: Double, //參考價
        @SerializedName("ChartData") val chartData: List<MarketIndexInfo.ChartData>
    )
}
