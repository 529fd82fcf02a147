/*
 * Shows one row per BoringChanSymbol in a RecyclerView, with code, name, price, volume, up/down
 * ratio, a single candle bar and a chip status icon whose meaning depends on the table mode.
 * onBindViewHolder hands the model and its position to the holder's bind, which wires the click
 * targets, draws the row through setSymbolData and subscribes to the model's subjects. Each holder
 * owns a CompositeDisposable that is cleared at the start of every bind and again in
 * onViewRecycled. Tick updates redraw the row with a background flash, and ratio or time changes
 * ask iSortingRefresh to re-sort when the current sort uses that field.
 */
package cmoney.com.boringchan.view.custom

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import cmoney.com.boringchan.R
import cmoney.com.boringchan.model.BoringChanSymbol
import cmoney.com.boringchan.network.BoringChanService
import cmoney.com.boringchan.service.AnalyticService
import cmoney.com.boringchan.utility.IStartPageWithoutTab
import cmoney.com.boringchan.utility.MathUtils
import cmoney.com.boringchan.utility.SingleKHelper
import cmoney.com.boringchan.utils.Enums
import cmoney.com.boringchan.utils.IStartSymbolDetail
import cmoney.com.boringchan.utils.SortingHelper
import cmoney.com.boringchan.view.MainFragment
import cmoney.com.boringchan.view.monitor.MonitorEditorFragment
import cmoney.com.boringchan.view.other.ChooseStockDescriptionFragment

import com.github.mikephil.charting.charts.CandleStickChart

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

/**
 * mode chooses the click target for the chip area, the icon rules and the volume highlight rules.
 * iSortingRefresh is read each time a ratio or time change arrives, so it reflects the sort in
 * force at that moment, not at bind time.
 */
class PriceVolumeAdapter(val mode: Enums.MainTableMode, val iStartDetail: IStartSymbolDetail, val iStartNewPage: IStartPageWithoutTab, val iSortingRefresh: SortingHelper.ISortingRefresh) : RecyclerView.Adapter<PriceVolumeAdapter.PriceVolumeViewHolder>() {
    /**
     * Read at bind time and again when a row is clicked. Assigning a new list does not notify the
     * RecyclerView by itself.
     */
    var datas = listOf<BoringChanSymbol>()


    /**
     * The second parameter receives the view type, not a position. attachToRoot is false because
     * the RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): PriceVolumeViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.listiteam_price_volume_test, viewGroup, false)
        return PriceVolumeViewHolder(view)
    }

    override fun getItemCount() = datas.size

    /**
     * The position is passed on only to pick the stripe colour of the row.
     */
    override fun onBindViewHolder(viewholder: PriceVolumeViewHolder, position: Int) {
        viewholder.bind(datas[position], position)
    }

    /**
     * Clearing the holder's subscriptions here stops a row that is off screen from reacting to its
     * old model's subjects.
     */
    override fun onViewRecycled(holder: PriceVolumeViewHolder) {
        super.onViewRecycled(holder)
        holder.unbind()
    }

    inner class PriceVolumeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Holds every subscription made for the model that is currently bound, including the
         * monitor-id subscription in GROUP_STOCK mode.
         */
        private val disposable = CompositeDisposable()

        /**
         * Alternating stripes by position: position 4 gets black_28292d and position 5 gets
         * black_2d2e32. The sparkle animation also ends on this colour.
         */
        private fun getBackgroundColor(position: Int) = if (position % 2 == 0) {
            ContextCompat.getColor(itemView.context, R.color.black_28292d)
        } else {
            ContextCompat.getColor(itemView.context, R.color.black_2d2e32)
        }

        fun bind(model: BoringChanSymbol, position: Int) {
            // Drops the subscriptions made for whatever model this holder showed before, so that
            // the old model's ticks no longer write into this row.
            disposable.clear()
            // The row view carries its current model as its tag.
            itemView.tag = model

            itemView.findViewById<TextView>(R.id.code_textView).text = model.code
            itemView.findViewById<TextView>(R.id.name_textView).text = model.name

            //Detail Page
            itemView.setOnClickListener {
                // The code list is built from datas when the click happens, not when the row is
                // bound, and it is copied into an ArrayList for the detail page.
                iStartDetail.startDetail(model.code, model.name, ArrayList(datas.map { it.code }))
                AnalyticService.enterStockDetail(model.code, AnalyticService.StockDetailPort.PICK_UP)

            }

            // In GROUP_STOCK mode the icon click depends on the tag that the monitor-id
            // subscription below writes. In the other modes the whole chip layout opens the
            // description page.
            if (mode == Enums.MainTableMode.GROUP_STOCK) {
                itemView.findViewById<ImageView>(R.id.chip_status_imageView).setOnClickListener {
                    // The tag is compared with a drawable id. Any tag other than icon_in_monitor
                    // takes the editor branch.
                    if (itemView.findViewById<ImageView>(R.id.chip_status_imageView).tag == R.drawable.icon_in_monitor) {
                        MainFragment.changTab(MainFragment.Tab.MONITOR)
                    } else {
                        iStartNewPage.start(MonitorEditorFragment.newInstance(model.code))
                        AnalyticService.enterMonitorEditor(AnalyticService.MonitorEditorPort.GROUP_STOCK)
                    }
                }
            } else {
                itemView.findViewById<LinearLayout>(R.id.chip_status_layout).setOnClickListener {

                    iStartNewPage.start(ChooseStockDescriptionFragment.newInstance())
                    AnalyticService.checkChipStatusSummary()
                }
            }

            // Sets the stripe before the first draw. The flash in setSymbolData fades back to this
            // same colour.
            itemView.setBackgroundColor(getBackgroundColor(position))

            // The first draw passes no sparkle flag, so binding never flashes the row.
            setSymbolData(model)


            // Each bind adds its subscriptions to the holder's composite. They are disposed at the
            // start of the next bind or by unbind(), so a row only listens to its current model.
            disposable.add(model.tickUpdateSubject.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(10)
                .subscribe {
                    // retry(10) resubscribes to tickUpdateSubject up to ten times after an error.
                    // Each tick redraws the row with the flash allowed.
                    setSymbolData(it, true)
                })

            // A ratio change re-sorts the list only while the sort is BY_UP_DOWN_RATIO_LONG_DESC.
            // Under every other sort it is ignored.
            disposable.add(model.updownRatioChangedSubject.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
                when (iSortingRefresh.currentSortingMethod) {
                    SortingHelper.SortingMethod.BY_UP_DOWN_RATIO_LONG_DESC -> iSortingRefresh.refresh()
                    else -> {

                    }
                }
            })

            // The same pattern applies to time changes, which trigger a refresh only under
            // BY_TIME_DESC.
            disposable.add(model.timeChangedSubject.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
                when (iSortingRefresh.currentSortingMethod) {
                    SortingHelper.SortingMethod.BY_TIME_DESC -> iSortingRefresh.refresh()
                    else -> {

                    }
                }
            })

        // For group stocks, the monitor icon and its tag follow the set of monitored ids. The tag
        // is what the click listener above checks.
        if(mode == Enums.MainTableMode.GROUP_STOCK){

            // This local name shadows the field, so this.disposable on the later line refers to
            // the holder's composite.
            val disposable=BoringChanService.instance.observableIdsInMonitor.subscribe {
                    if (it.contains(model.code)){
                        itemView.findViewById<ImageView>(R.id.chip_status_imageView).tag=R.drawable.icon_in_monitor
                        itemView.findViewById<ImageView>(R.id.chip_status_imageView).setImageResource(R.drawable.icon_in_monitor)
                    }else{
                        itemView.findViewById<ImageView>(R.id.chip_status_imageView).tag=R.drawable.icon_out_monitor
                        itemView.findViewById<ImageView>(R.id.chip_status_imageView).setImageResource(R.drawable.icon_out_monitor)
                    }
                }
            disposable.addTo(this.disposable)
        }
        }

        /**
         * Called from onViewRecycled. clear keeps the composite usable for the next bind.
         */
        fun unbind() {
            disposable.clear()
        }


        /**
         * Called once from bind and then on every tick. It writes the texts, the candle bar and
         * the chip icon first, and then applies the three style methods.
         */
        fun setSymbolData(model: BoringChanSymbol, shouldTrySparkle: Boolean = false) {
            // The MathUtils helpers turn the raw model strings into display text. The price check
            // below treats "-" and "0.00" alike as having no price.
            val volumeTxt = MathUtils.getIntegerStringOrHyphen(model.volume, 4)
            val updownRatioTxt = MathUtils.get2FloatOrHyphen(model.updownRatio)
            val priceTxt = MathUtils.get4DigitOrHyphen(model.price)
            val totalVolumeTxt = MathUtils.getIntegerStringOrHyphen(model.totalVolume_2, 7)

            // The row flashes only when the new price text differs from the text currently shown,
            // and the shown text is not "-". For example, "52.30" to "52.40" flashes, while "-" to
            // "52.40" does not, so the first real price after a placeholder arrives quietly.
            if (shouldTrySparkle && priceTxt != itemView.findViewById<TextView>(R.id.price_textView).text && itemView.findViewById<TextView>(R.id.price_textView).text != "-") {
                val startColor = ContextCompat.getColor(itemView.context, R.color.color_gray_4a4a4a)
                // The fade ends on the row's stripe colour, which is looked up again from the
                // holder's current adapter position.
                val finalColor = getBackgroundColor(adapterPosition)


                // Animates from gray to the stripe colour over 250 ms by interpolating ARGB values
                // on each frame.
                val anim = ValueAnimator.ofObject(ArgbEvaluator(), startColor, finalColor)
                anim.duration = 250
                anim.addUpdateListener {

                    itemView.setBackgroundColor(it.animatedValue as Int)
                }
                anim.start()
            }

            itemView.findViewById<TextView>(R.id.up_down_ratio_textView).text = updownRatioTxt
            itemView.findViewById<TextView>(R.id.volume_textView).text = volumeTxt
            itemView.findViewById<TextView>(R.id.total_volume_textView).text = totalVolumeTxt
            // Both price views get the same text. A zero price is shown as "-", just like a
            // missing one.
            if (priceTxt == "0.00" || priceTxt == "-") {
                itemView.findViewById<TextView>(R.id.price_textView).text = "-"
                itemView.findViewById<TextView>(R.id.price_with_icon_textView).text = "-"

            } else {
                itemView.findViewById<TextView>(R.id.price_textView).text = priceTxt
                itemView.findViewById<TextView>(R.id.price_with_icon_textView).text = priceTxt
            }

            // Hands the chart view and the whole model to SingleKHelper.
            SingleKHelper.setSingleKBar(itemView.findViewById<CandleStickChart>(R.id.single_k_candleStickCahrt), model)

            // Only LONG and SHORT change the chip icon here. In GROUP_STOCK the monitor
            // subscription sets it, and any other mode leaves it as it is.
            when (mode) {
                //籌碼狀態pic
                Enums.MainTableMode.LONG -> {
                    when (model.chipStatus) {
                        Enums.ChipStatus.FiveLight -> itemView.findViewById<ImageView>(R.id.chip_status_imageView).setImageResource(R.drawable.group_2)
                        Enums.ChipStatus.FourSeason -> itemView.findViewById<ImageView>(R.id.chip_status_imageView).setImageResource(R.drawable.group_3)
                        Enums.ChipStatus.LocalForeignBuy -> itemView.findViewById<ImageView>(R.id.chip_status_imageView).setImageResource(R.drawable.group_4)
                        Enums.ChipStatus.ThreeDimension -> itemView.findViewById<ImageView>(R.id.chip_status_imageView).setImageResource(R.drawable.group_5)
                        Enums.ChipStatus.NineLight -> itemView.findViewById<ImageView>(R.id.chip_status_imageView).setImageResource(R.drawable.group)
                        else -> {
                            itemView.findViewById<ImageView>(R.id.chip_status_imageView).setImageDrawable(null)
                        }
                    }

                    // GreenForest and None hide the icon. Any other status not listed above stays
                    // visible with no drawable.
                    if (model.chipStatus == Enums.ChipStatus.GreenForest || model.chipStatus == Enums.ChipStatus.None)
                        itemView.findViewById<ImageView>(R.id.chip_status_imageView).visibility = View.GONE
                    else
                        itemView.findViewById<ImageView>(R.id.chip_status_imageView).visibility = View.VISIBLE
                }
                // When data3750389 is null, the icon is not touched at all.
                Enums.MainTableMode.SHORT ->
                    model.data3750389?.let {
                        if (it.isGreenForest) {
                            itemView.findViewById<ImageView>(R.id.chip_status_imageView).apply {
                                this.setImageResource(R.drawable.group_6)
                                this.visibility = View.VISIBLE
                            }
                        } else {
                            itemView.findViewById<ImageView>(R.id.chip_status_imageView).apply {
                                this.setImageDrawable(null)
                                this.visibility = View.GONE
                            }
                        }
                    }

                else -> {

                }
            }

            // The styles run after the texts are set, and each one reads only the model.
            setVolumeStyle(model)
            setUpdownRatioStyle(model)
            setPriceStyle(model)

        }

        /**
         * Clears any highlight left from an earlier model before deciding whether this one needs a
         * background.
         */
        private fun setVolumeStyle(model: BoringChanSymbol) {

            (itemView.findViewById<TextView>(R.id.volume_textView)).let {
                it.background = null
                if (!model.volume.isNullOrEmpty()) {

                    // Buy shows red text, Sell shows green text, and any other side shows white.
                    when (model.strikeOnBuyOrSell) {
                        Enums.StrikeOnBuyOrSell.Buy -> itemView.findViewById<TextView>(R.id.volume_textView).setTextColor(
                            ContextCompat.getColor(itemView.context, R.color.red_ff2b2b)
                        )
                        Enums.StrikeOnBuyOrSell.Sell -> itemView.findViewById<TextView>(R.id.volume_textView).setTextColor(
                            ContextCompat.getColor(itemView.context, R.color.green_39b54a)
                        )
                        else -> itemView.findViewById<TextView>(R.id.volume_textView).setTextColor(Color.WHITE)
                    }

                    // This assumes the volume string is an integer. A non-numeric value throws,
                    // and a missing price counts as zero in the trade value.
                    val numberVolume = model.volume!!.toInt()


                    // The trade value is volume × 1000 × price. For example, a volume of 25 at a
                    // price of 150 gives 3,750,000, which is above 3,000,000, so it is highlighted
                    // even though 25 is not above 30.
                    val priceVolumeValue = (numberVolume * 1000).toDouble() * (model.price?.toDoubleOrNull() ?: 0.0)

                    // Large buy highlights are shown only in LONG and GROUP_STOCK.
                    if (mode != Enums.MainTableMode.LONG && mode != Enums.MainTableMode.GROUP_STOCK) {

                    } else {
                        if (model.strikeOnBuyOrSell == Enums.StrikeOnBuyOrSell.Buy) {
                            if (numberVolume > 30 || priceVolumeValue > 3000000) {
                                itemView.findViewById<TextView>(R.id.volume_textView)
                                    .setBackgroundResource(R.drawable.background_volume_red)
                            }
                        }
                    }

                    // Large sell highlights are shown in SHORT and GROUP_STOCK. GROUP_STOCK is
                    // therefore the only mode that can show either colour.
                    if (mode == Enums.MainTableMode.SHORT || mode == Enums.MainTableMode.GROUP_STOCK) {
                        if (model.strikeOnBuyOrSell == Enums.StrikeOnBuyOrSell.Sell) {
                            if (numberVolume > 30 || priceVolumeValue > 3000000) {
                                itemView.findViewById<TextView>(R.id.volume_textView)
                                    .setBackgroundResource(R.drawable.background_volume_green)
                            }
                        }
                    }
                } else {
                    // An empty or null volume gets white text, and the background cleared above
                    // stays null.
                    itemView.findViewById<TextView>(R.id.volume_textView).setTextColor(Color.WHITE)
                }
            }
        }

        private fun setUpdownRatioStyle(model: BoringChanSymbol) {
            // The sign of updown, not of updownRatio, chooses the colour. For example, updown
            // "1.5" gives red, "-0.3" gives green and "0" gives white. A non-numeric updown
            // throws.
            if (!model.updownRatio.isNullOrEmpty() && !model.updown.isNullOrEmpty()) {
                when {
                    model.updown!!.toDouble() > 0.0 -> itemView.findViewById<TextView>(R.id.up_down_ratio_textView).setTextColor(
                        ContextCompat.getColor(itemView.context, R.color.red_ff2b2b)
                    )

                    model.updown!!.toDouble() < 0 -> itemView.findViewById<TextView>(R.id.up_down_ratio_textView).setTextColor(
                        ContextCompat.getColor(itemView.context, R.color.green_39b54a)
                    )

                    else -> {
                        itemView.findViewById<TextView>(R.id.up_down_ratio_textView).setTextColor(Color.WHITE)
                    }
                }
            } else {
                itemView.findViewById<TextView>(R.id.up_down_ratio_textView).setTextColor(Color.WHITE)
            }
        }

        /**
         * Chooses between two views. price_textView shows white text on a filled red or green
         * container when a limit is hit. price_with_icon_textView shows coloured text with an
         * arrow drawable otherwise.
         */
        private fun setPriceStyle(model: BoringChanSymbol) {

            // All four values are needed to style the price. If any is missing, the price is
            // shown in white with no arrow on a transparent background.
            if (model.price.isNullOrEmpty() || model.updown.isNullOrEmpty() || model.upLimit.isNullOrEmpty() || model.downLimit.isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.price_textView).setTextColor(Color.WHITE)
                itemView.findViewById<TextView>(R.id.price_textView).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.price_with_icon_textView).setTextColor(Color.WHITE)
                itemView.findViewById<TextView>(R.id.price_with_icon_textView).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_invisivle_arrow, 0)
                itemView.findViewById<ConstraintLayout>(R.id.container_price_layout).setBackgroundColor(Color.TRANSPARENT)
                itemView.findViewById<TextView>(R.id.price_with_icon_textView).visibility = View.VISIBLE
                return
            }

            // Both views are hidden first, and each branch below makes exactly one of them visible
            // again.
            itemView.findViewById<TextView>(R.id.price_with_icon_textView).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.price_textView).visibility = View.GONE
            val priceValue = model.price!!.toDouble()
            if (model.updown!!.toDouble() > 0) {
                // A rising price at or above upLimit counts as limit-up. For example, with a price
                // of 110, an upLimit of 110 and an updown of 10, the container is filled red and
                // no arrow is shown.
                if (priceValue >= model.upLimit!!.toDouble()) {
                    itemView.findViewById<TextView>(R.id.price_textView).setTextColor(Color.WHITE)
                    itemView.findViewById<TextView>(R.id.price_textView).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    itemView.findViewById<ConstraintLayout>(R.id.container_price_layout)
                        .setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.red_ff2b2b))
                    itemView.findViewById<TextView>(R.id.price_textView).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<TextView>(R.id.price_with_icon_textView)
                        .setTextColor(ContextCompat.getColor(itemView.context, R.color.red_ff2b2b))
                    itemView.findViewById<TextView>(R.id.price_with_icon_textView)
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_price_up, 0)
                    itemView.findViewById<ConstraintLayout>(R.id.container_price_layout).setBackgroundColor(Color.TRANSPARENT)
                    itemView.findViewById<TextView>(R.id.price_with_icon_textView).visibility = View.VISIBLE
                }

            } else if (model.updown!!.toDouble() < 0) {

                // A falling price at or below downLimit is limit-down and fills the container
                // green. Otherwise the price shows green text with the down arrow.
                if (priceValue <= model.downLimit!!.toDouble()) {
                    itemView.findViewById<TextView>(R.id.price_textView).setTextColor(Color.WHITE)
                    itemView.findViewById<TextView>(R.id.price_textView).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    itemView.findViewById<ConstraintLayout>(R.id.container_price_layout)
                        .setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.green_39b54a))
                    itemView.findViewById<TextView>(R.id.price_textView).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<TextView>(R.id.price_with_icon_textView)
                        .setTextColor(ContextCompat.getColor(itemView.context, R.color.green_39b54a))
                    itemView.findViewById<TextView>(R.id.price_with_icon_textView)
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_price_down, 0)
                    itemView.findViewById<ConstraintLayout>(R.id.container_price_layout).setBackgroundColor(Color.TRANSPARENT)
                    itemView.findViewById<TextView>(R.id.price_with_icon_textView).visibility = View.VISIBLE
                }

            } else {
                // An unchanged price (updown of zero) is styled like the missing-data case: white
                // text, icon_invisivle_arrow and a transparent container.
                itemView.findViewById<TextView>(R.id.price_with_icon_textView).setTextColor(Color.WHITE)
                    itemView.findViewById<TextView>(R.id.price_with_icon_textView).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_invisivle_arrow, 0)
                itemView.findViewById<ConstraintLayout>(R.id.container_price_layout).setBackgroundColor(Color.TRANSPARENT)
                itemView.findViewById<TextView>(R.id.price_with_icon_textView).visibility = View.VISIBLE
            }
        }
    }

}
