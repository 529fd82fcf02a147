/*
 * Shows a stock's five best bid and ask levels, an in/out volume bar and a scrolling list of deal
 * rows, all fed by LiveData from a fragment-scoped view model. onCreateView inflates the layout
 * and wires it in setView. bindData, run from onActivityCreated, registers every data observer
 * before it asks the view model to start its instant-data subscription. Each instant snapshot
 * repaints all five levels: prices are colored against the reference price, and quantity bars are
 * scaled by their side's total. Page visibility drives the live channel, which follows the shared
 * view model's target id while shown and is disconnected when hidden or when the view is
 * destroyed.
 */
package cmoney.com.boringchan.view.stock_detail

import android.graphics.Color
import android.liqi.com.library.cmoney.client.service.StockDetailService
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cmoney.com.boringchan.R
import cmoney.com.boringchan.view.BaseFragment
import cmoney.com.boringchan.view.custom.BidAskQtyBarView
import cmoney.com.boringchan.view.custom.ContentTitleView
import cmoney.com.boringchan.view.custom.DealDetailAdapter
import cmoney.com.boringchan.view.custom.TitleContentView
import cmoney.com.boringchan.viewModel.StockDetailViewModel
import cmoney.com.boringchan.viewModel.TopFiveViewModel

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class TopFiveFragment : BaseFragment() {
    companion object {
        fun newInstance(): TopFiveFragment = TopFiveFragment()
    }
    /**
     * Scoped to this fragment through Koin, so each fragment instance gets its own
     * TopFiveViewModel, which supplies every LiveData observed here.
     */
    private val viewModel: TopFiveViewModel by viewModel()
    /**
     * Resolved from the host activity's scope by Koin's sharedViewModel, so it is the same
     * StockDetailViewModel that other fragments of that activity see; only its currentTargetId
     * stream is read here.
     */
    private val detailViewModel: StockDetailViewModel by sharedViewModel()
    /**
     * Holds the currentTargetId subscription made in onSupportVisible. It is cleared, never
     * disposed, because a disposed CompositeDisposable would immediately dispose anything added on
     * the next onSupportVisible.
     */
    private val disposable = CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with attachToRoot false because the fragment machinery adds the returned view
        // to the container; setView runs on the fresh view before it is returned.
        return inflater.inflate(R.layout.fragment_top_five, container, false).apply {
            setView(this)
        }
    }

    private fun setView(view: View) {
        // These two header views later show the side totals written in bindData; only their title
        // colors are fixed here, red for bid and green for ask.
        view.findViewById<ContentTitleView>(R.id.bid_price_titleContentView).setTitleColorRes(R.color.red_ee5142)
        view.findViewById<TitleContentView>(R.id.ask_price_titleContentView).setTitleColorRes(R.color.green_39b54a)

        // Tapping the list header jumps the deal list back to its first row; the RecyclerView is
        // looked up through requireView at click time rather than captured.
        view.findViewById<LinearLayout>(R.id.deal_content_header_layout).setOnClickListener {
            requireView().findViewById<RecyclerView>(R.id.deal_content_recyclerView).scrollToPosition(0)
        }
        val recyclerView = view.findViewById<RecyclerView>(R.id.deal_content_recyclerView)
        recyclerView.apply {
            setHasFixedSize(true)
            // A vertical, non-reversed layout, so position 0 is the top row that both the header
            // tap and the keep-at-top logic in bindData scroll to.
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = DealDetailAdapter()
            addOnScrollListener(object : RecyclerView.OnScrollListener() {})
        }

        // Bound to viewLifecycleOwner so the observer stops with the view and is not registered
        // twice when the view is recreated.
        viewModel.isProgressing.observe(viewLifecycleOwner, Observer { isLoading ->
            if (isLoading) {
                view.findViewById<ProgressBar>(R.id.detail_loading_progressBar).visibility = View.VISIBLE
            } else {
                view.findViewById<ProgressBar>(R.id.detail_loading_progressBar).visibility = View.GONE
            }
        })

        // Each message emitted by the view model is shown once as a short toast.
        // The view model raises a Boolean (true when no older deals remain), not a message text.
        viewModel.isToasting.observe(viewLifecycleOwner, Observer<Boolean> { isToasting ->
            if (isToasting) Toast.makeText(recyclerView.context, "沒有更早的成交明細", Toast.LENGTH_SHORT).show()
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        bindData()
    }

    /**
     * Must run after the view exists, because every observer reaches its widgets through
     * requireView.
     */
    private fun bindData() {
        // Each snapshot arrives as strings. refPrice is parsed once and stays null when missing or
        // unparsable, which turns every level price below white.
        viewModel.instantData.observe(viewLifecycleOwner, Observer { symbolStockDetail ->
            val refPrice = symbolStockDetail.refPrice?.toDoubleOrNull()

            // The total bar takes inVolume as the bid side and outVolume as the ask side; any
            // missing or non-integer value counts as 0.
            requireView().findViewById<BidAskQtyBarView>(R.id.total_askBidQtyBarView).setBar(
                bidQty = symbolStockDetail.inVolume?.toIntOrNull() ?: 0,
                askQty = symbolStockDetail.outVolume?.toIntOrNull() ?: 0
            )
            // Text and color are set through two separate lookups of the same view. In volume is
            // always green and out volume always red, whatever the value.
            requireView().findViewById<TitleContentView>(R.id.in_volume_titleContentView)
                .setContent(symbolStockDetail.inVolume)
            requireView().findViewById<TitleContentView>(R.id.in_volume_titleContentView)
                .setContentColorRes(R.color.green_39b54a)
            requireView().findViewById<TitleContentView>(R.id.on_volume_titleContentView)
                .setContent(symbolStockDetail.outVolume)
            requireView().findViewById<TitleContentView>(R.id.on_volume_titleContentView)
                .setContentColorRes(R.color.red_ee5142)

            // The same bid total is shown in the bid header and passed to every bid bar, so each
            // level is drawn relative to the whole side.
            val bidSum = getVolumeSum(
                listOf(
                    symbolStockDetail.bidVolume1,
                    symbolStockDetail.bidVolume2,
                    symbolStockDetail.bidVolume3,
                    symbolStockDetail.bidVolume4,
                    symbolStockDetail.bidVolume5
                )
            )
            val askSum = getVolumeSum(
                listOf(
                    symbolStockDetail.askVolume1,
                    symbolStockDetail.askVolume2,
                    symbolStockDetail.askVolume3,
                    symbolStockDetail.askVolume4,
                    symbolStockDetail.askVolume5
                )
            )
            // Totals appear in parentheses; for example, bid volumes 10, 20, 0, 5 and 3 give
            // "(38)".
            requireView().findViewById<ContentTitleView>(R.id.bid_price_titleContentView)
                .setContent("($bidSum)")
            requireView().findViewById<TitleContentView>(R.id.ask_price_titleContentView)
                .setContent("($askSum)")

            // 委買 / 委賣
            requireView().findViewById<View>(R.id.bid_ask_price_quantity_1)
                .findViewById<TextView>(R.id.tv_bidPri).setPrice(
                    refPrice,
                    symbolStockDetail.bidPrice1
                )
            // Each level's price is colored against refPrice by setPrice. With refPrice 50.0, a
            // bid of 50.5 is red, 49.8 is green, and 50.0 or a missing price is white.
            requireView().findViewById<View>(R.id.bid_ask_price_quantity_2)
                .findViewById<TextView>(R.id.tv_bidPri).setPrice(
                    refPrice,
                    symbolStockDetail.bidPrice2
                )
            requireView().findViewById<View>(R.id.bid_ask_price_quantity_3)
                .findViewById<TextView>(R.id.tv_bidPri).setPrice(
                    refPrice,
                    symbolStockDetail.bidPrice3
                )
            requireView().findViewById<View>(R.id.bid_ask_price_quantity_4)
                .findViewById<TextView>(R.id.tv_bidPri).setPrice(
                    refPrice,
                    symbolStockDetail.bidPrice4
                )
            requireView().findViewById<View>(R.id.bid_ask_price_quantity_5)
                .findViewById<TextView>(R.id.tv_bidPri).setPrice(
                    refPrice,
                    symbolStockDetail.bidPrice5
                )

            requireView().findViewById<View>(R.id.bid_ask_price_quantity_1)
                .findViewById<TextView>(R.id.tv_askPri).setPrice(
                    refPrice,
                    symbolStockDetail.askPrice1
                )
            requireView().findViewById<View>(R.id.bid_ask_price_quantity_2)
                .findViewById<TextView>(R.id.tv_askPri).setPrice(
                    refPrice,
                    symbolStockDetail.askPrice2
                )
            requireView().findViewById<View>(R.id.bid_ask_price_quantity_3)
                .findViewById<TextView>(R.id.tv_askPri).setPrice(
                    refPrice,
                    symbolStockDetail.askPrice3
                )
            requireView().findViewById<View>(R.id.bid_ask_price_quantity_4)
                .findViewById<TextView>(R.id.tv_askPri).setPrice(
                    refPrice,
                    symbolStockDetail.askPrice4
                )
            requireView().findViewById<View>(R.id.bid_ask_price_quantity_5)
                .findViewById<TextView>(R.id.tv_askPri).setPrice(
                    refPrice,
                    symbolStockDetail.askPrice5
                )

            // Each bar gets its level volume and the side total from getVolumeSum, so with a bid
            // total of 38 a level of 20 is drawn against 38; unparsable volumes become 0.
            requireView().findViewById<View>(R.id.bid_ask_price_quantity_1)
                .findViewById<BidAskQtyBarView>(R.id.bidAskQtyBarView_bid).setBidVolume(
                    symbolStockDetail.bidVolume1,
                    bidSum
                )
            requireView().findViewById<View>(R.id.bid_ask_price_quantity_2)
                .findViewById<BidAskQtyBarView>(R.id.bidAskQtyBarView_bid).setBidVolume(
                    symbolStockDetail.bidVolume2,
                    bidSum
                )
            requireView().findViewById<View>(R.id.bid_ask_price_quantity_3)
                .findViewById<BidAskQtyBarView>(R.id.bidAskQtyBarView_bid).setBidVolume(
                    symbolStockDetail.bidVolume3,
                    bidSum
                )
            requireView().findViewById<View>(R.id.bid_ask_price_quantity_4)
                .findViewById<BidAskQtyBarView>(R.id.bidAskQtyBarView_bid).setBidVolume(
                    symbolStockDetail.bidVolume4,
                    bidSum
                )
            requireView().findViewById<View>(R.id.bid_ask_price_quantity_5)
                .findViewById<BidAskQtyBarView>(R.id.bidAskQtyBarView_bid).setBidVolume(
                    symbolStockDetail.bidVolume5,
                    bidSum
                )

            requireView().findViewById<View>(R.id.bid_ask_price_quantity_1)
                .findViewById<BidAskQtyBarView>(R.id.bidAskQtyBarView_ask).setAskVolume(
                    symbolStockDetail.askVolume1,
                    askSum
                )
            requireView().findViewById<View>(R.id.bid_ask_price_quantity_2)
                .findViewById<BidAskQtyBarView>(R.id.bidAskQtyBarView_ask).setAskVolume(
                    symbolStockDetail.askVolume2,
                    askSum
                )
            requireView().findViewById<View>(R.id.bid_ask_price_quantity_3)
                .findViewById<BidAskQtyBarView>(R.id.bidAskQtyBarView_ask).setAskVolume(
                    symbolStockDetail.askVolume3,
                    askSum
                )
            requireView().findViewById<View>(R.id.bid_ask_price_quantity_4)
                .findViewById<BidAskQtyBarView>(R.id.bidAskQtyBarView_ask).setAskVolume(
                    symbolStockDetail.askVolume4,
                    askSum
                )
            requireView().findViewById<View>(R.id.bid_ask_price_quantity_5)
                .findViewById<BidAskQtyBarView>(R.id.bidAskQtyBarView_ask).setAskVolume(
                    symbolStockDetail.askVolume5,
                    askSum
                )

            // Quantity cells show the raw volume strings unchanged, or "-" when a level's value is
            // null.
            requireView().findViewById<View>(R.id.bid_ask_price_quantity_1)
                .findViewById<TextView>(R.id.tv_bidQty).setContent(symbolStockDetail.bidVolume1)
            requireView().findViewById<View>(R.id.bid_ask_price_quantity_2)
                .findViewById<TextView>(R.id.tv_bidQty).setContent(symbolStockDetail.bidVolume2)
            requireView().findViewById<View>(R.id.bid_ask_price_quantity_3)
                .findViewById<TextView>(R.id.tv_bidQty).setContent(symbolStockDetail.bidVolume3)
            requireView().findViewById<View>(R.id.bid_ask_price_quantity_4)
                .findViewById<TextView>(R.id.tv_bidQty).setContent(symbolStockDetail.bidVolume4)
            requireView().findViewById<View>(R.id.bid_ask_price_quantity_5)
                .findViewById<TextView>(R.id.tv_bidQty).setContent(symbolStockDetail.bidVolume5)

            requireView().findViewById<View>(R.id.bid_ask_price_quantity_1)
                .findViewById<TextView>(R.id.tv_askQty).setContent(symbolStockDetail.askVolume1)
            requireView().findViewById<View>(R.id.bid_ask_price_quantity_2)
                .findViewById<TextView>(R.id.tv_askQty).setContent(symbolStockDetail.askVolume2)
            requireView().findViewById<View>(R.id.bid_ask_price_quantity_3)
                .findViewById<TextView>(R.id.tv_askQty).setContent(symbolStockDetail.askVolume3)
            requireView().findViewById<View>(R.id.bid_ask_price_quantity_4)
                .findViewById<TextView>(R.id.tv_askQty).setContent(symbolStockDetail.askVolume4)
            requireView().findViewById<View>(R.id.bid_ask_price_quantity_5)
                .findViewById<TextView>(R.id.tv_askQty).setContent(symbolStockDetail.askVolume5)

            /** 檢查市價 **/
            val remoteBidPrice = symbolStockDetail.bidPrice1?.toDoubleOrNull() ?: Double.MIN_VALUE
            val remoteBidQty = symbolStockDetail.bidVolume1?.toDoubleOrNull() ?: Double.MIN_VALUE
            // A bid price of exactly 0 with a quantity above 0 replaces the level-1 bid price with
            // the fixed label in white. This runs after that cell was filled, so it overrides
            // setPrice; placed earlier, setPrice would overwrite it. A missing price falls back to
            // Double.MIN_VALUE, the smallest positive double, so it never equals 0.0.
            if (remoteBidPrice == 0.0 && remoteBidQty > 0) {
                requireView().findViewById<View>(R.id.bid_ask_price_quantity_1)
                    .findViewById<TextView>(R.id.tv_bidPri)
                    .text = "市價"
                requireView().findViewById<View>(R.id.bid_ask_price_quantity_1)
                    .findViewById<TextView>(R.id.tv_bidPri)
                    .setTextColor(Color.WHITE)
            }
            val remoteAskPrice = symbolStockDetail.askPrice1?.toDoubleOrNull() ?: Double.MIN_VALUE
            val remoteAskQty = symbolStockDetail.askVolume1?.toDoubleOrNull() ?: Double.MIN_VALUE
            // Same check and override for the level-1 ask price, again placed after setPrice has
            // written that cell.
            if (remoteAskPrice == 0.0 && remoteAskQty > 0) {
                requireView().findViewById<View>(R.id.bid_ask_price_quantity_1)
                    .findViewById<TextView>(R.id.tv_askPri)
                    .text = "市價"
                requireView().findViewById<View>(R.id.bid_ask_price_quantity_1)
                    .findViewById<TextView>(R.id.tv_askPri)
                    .setTextColor(Color.WHITE)
            }
        })

        viewModel.detailInfoList.observe(viewLifecycleOwner, Observer { list ->
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.deal_content_recyclerView)
            // Read before updateData changes the list, so it records where the user was: 0 means
            // the top row was showing.
            val lastFirstVisiblePosition =
                (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            // 原本停在最上方時，更新後回到最上方
            val keepTopPosition = {
                if (lastFirstVisiblePosition == 0) {
                    // Scrolls back only when the list had been at the top. For example, first
                    // visible 0 scrolls back to row 0 so new rows stay in view, while first
                    // visible 7 leaves the position alone. When this callback runs is up to the
                    // adapter.
                    recyclerView.scrollToPosition(0)
                }
            }
            (recyclerView.adapter as DealDetailAdapter).updateData(
                newData = list,
                scrollToTop = { keepTopPosition() }
            )
        })

        // 商品切換 - 清除資料
        viewModel.currentCommKey.observe(viewLifecycleOwner, Observer {
            // A change of commodity key empties the deal list, so rows of the previous product are
            // not shown under the new one.
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.deal_content_recyclerView)
            (recyclerView.adapter as DealDetailAdapter).apply {
                // Halts any scroll in progress before clearData removes the rows.
                requireView().findViewById<RecyclerView>(R.id.deal_content_recyclerView).stopScroll()
                this.clearData()
            }
        })

        // Reference prices reach the adapter separately from the rows, through their own LiveData.
        viewModel.refPrices.observe(viewLifecycleOwner, Observer { refs ->
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.deal_content_recyclerView)
            (recyclerView.adapter as DealDetailAdapter).updateRefPrices(refs!!)
        })

        // Started last, once every observer above is in place.
        viewModel.subscribeInstantData()
    }

    /**
     * Null content shows as "-"; an empty string stays empty.
     */
    private fun TextView.setContent(content: String?) {
        this.text = content ?: "-"
    }

    private fun setContentByRefPrice(
        prevPrice: Double?,
        value: String?,
        titleContentView: TitleContentView
    ) {
        val price = value?.toDoubleOrNull()
        if (prevPrice != null && price != null) {
            if (price > prevPrice) {
                titleContentView.setContentColorRes(R.color.red_ee5142)
                titleContentView.setContent(value)
            } else if (price < prevPrice) {
                titleContentView.setContentColorRes(R.color.green_39b54a)
                titleContentView.setContent(value)
            } else {
                titleContentView.setContentColor(Color.WHITE)
                titleContentView.setContent(value)
            }
        } else {
            titleContentView.setContentColor(Color.WHITE)
            titleContentView.setContent(value)
        }
    }

    /**
     * Null or unparsable entries count as 0, so ["10", null, "x", "5", "3"] gives 18, and an empty
     * list gives 0.
     */
    private fun getVolumeSum(data: List<String?>): Int {
        var sum = 0
        data.map { volume -> volume?.toIntOrNull() ?: 0 }
            .forEach { volume -> sum += volume }
        return sum
    }

    /**
     * Red (above refPrice) or green (below) only when both prices parse and differ; equal, missing
     * or unparsable values turn the text white. The raw string, or "-" for null, is shown in every
     * case.
     */
    private fun TextView.setPrice(prevPrice: Double?, value: String?) {
        val price = value?.toDoubleOrNull()
        if (prevPrice != null && price != null && prevPrice != price) {
            if (price > prevPrice) {
                this.setTextColor(ContextCompat.getColor(requireContext(), R.color.red_ee5142))
            } else if (price < prevPrice) {
                this.setTextColor(ContextCompat.getColor(requireContext(), R.color.green_39b54a))
            }
        } else {
            this.setTextColor(Color.WHITE)
        }
        this.setContent(value)
    }

    /**
     * A missing or non-integer level volume becomes 0 before it is passed, with the bid-side
     * total, to setBarAsBuyQty.
     */
    private fun BidAskQtyBarView.setBidVolume(value: String?, buyQtyTotal: Int) {
        val qty = value?.toIntOrNull() ?: 0
        this.setBarAsBuyQty(qty, buyQtyTotal)
    }

    /**
     * Same conversion for the ask side; a bad value becomes 0 before setBarAsSellQty receives it
     * with the ask-side total.
     */
    private fun BidAskQtyBarView.setAskVolume(value: String?, sellQtyTotal: Int) {
        val qty = value?.toIntOrNull() ?: 0
        this.setBarAsSellQty(qty, sellQtyTotal)
    }

    /**
     * Each emitted target id first disconnects the current channel and then connects the new one,
     * so switching targets leaves only one channel open.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        // The subscription is added to disposable so that onSupportInvisible can release it. Each target
        // shown connects the instant-data channel the page reads (its body was empty: nothing connected it).
        detailViewModel.currentTargetId.subscribe {
            StockDetailService.instance.disconnectChannel()
            StockDetailService.instance.connectChannel(it)
        }.addTo(disposable)
    }

    /** 頁面不可見時斷開頻道 **/
    override fun onSupportInvisible() {
        // clear disposes the target subscription so a hidden page stops reconnecting, yet keeps
        // the container usable for the next onSupportVisible; the channel is then disconnected.
        super.onSupportInvisible()
        disposable.clear()
        StockDetailService.instance.disconnectChannel()
    }

    override fun onDestroyView() {
        // The same release runs here before super, so the subscription and the channel are dropped
        // even when the view is destroyed while still visible.
        disposable.clear()
        StockDetailService.instance.disconnectChannel()
        super.onDestroyView()
    }
}
