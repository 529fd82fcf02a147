/*
 * Shows trade ticks as rows of time, buy, sell and trade price and tick volume, followed by one
 * blank row at the end. updateData merges each batch of ticks into mDatas, newest first, and sends
 * the matching notices. setPriceText compares each price against the reference and limit prices
 * stored by updateRefPrices, and it only reads them while a row is being bound.
 */
package cmoney.com.boringchan.view.custom

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import cmoney.com.boringchan.R
import cmoney.com.boringchan.extension.setCustomColor
import cmoney.com.boringchan.extension.toTimeOfDay
import cmoney.com.boringchan.utility.MathUtils

import com.privovio.backend2.realtimeaftermarket.service.api.getdealdetail.DetailInfo

class DealDetailAdapter : RecyclerView.Adapter<DealDetailAdapter.DealDetailViewHolder>() {
    private val mDatas: MutableList<DetailInfo> = mutableListOf()
    /**
     * All three start at 0.0, so before updateRefPrices runs, a price of 0.0 equals mUpLimitPrice
     * and gets the limit-up styling.
     */
    private var mRefPrice = 0.0
    private var mUpLimitPrice = 0.0
    private var mDownLimitPrice = 0.0

    inner class FreshViewGolder(itemView: View) : DealDetailViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DealDetailViewHolder {
        /**
         * TYPE_FIRST and TYPE_MIDDLE both fall to the content layout; only the trailing row uses
         * the blank layout.
         */
        if (viewType == TYPE_LAST) {
            return DealDetailViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.listitem_top_five_detail_blank, parent, false)
            )
        } else {
            return DealDetailViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.listitem_top_five_detail_content, parent, false)
            )
        }
    }

    /**
     * The extra row is the blank trailing row, so the count is never below 1, and clearData still
     * leaves that row.
     */
    override fun getItemCount(): Int = mDatas.size + 1

    override fun onBindViewHolder(holder: DealDetailViewHolder, position: Int) {
        if (mDatas.isEmpty()) return
        if (position == mDatas.size) return
        holder.bindRowData(mDatas[position])
    }

    override fun getItemViewType(position: Int): Int {
        // With no data the only row is position 0, which is matched first, so it gets the content
        // layout and onBindViewHolder leaves it unbound.
        return when (position) {
            0 -> TYPE_FIRST
            mDatas.size -> TYPE_LAST
            else -> TYPE_MIDDLE
        }
    }

    open inner class DealDetailViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        fun bindRowData(detailInfo: DetailInfo) {
            itemView.tag = detailInfo
            val buyPrice: Double? = detailInfo.buyPrice
            val sellPrice: Double? = detailInfo.sellPrice
            val tradePrice: Double? = detailInfo.tradePrice

            itemView.findViewById<TextView>(R.id.time_textView).text =
                detailInfo.tickTime?.toTimeOfDay()
            val mBuyPriceText: TextView = itemView.findViewById(R.id.buy_price_textView)
            setPriceText(mBuyPriceText, buyPrice)

            val mSellPriceText: TextView = itemView.findViewById(R.id.sell_price_textView)
            setPriceText(mSellPriceText, sellPrice)

            val mDealPriceText: TextView = itemView.findViewById(R.id.deal_price_textView)
            setPriceText(mDealPriceText, tradePrice)

            val mDetailVolumeText: TextView = itemView.findViewById(R.id.tick_volume_textView)
            mDetailVolumeText.text = detailInfo.tickQuantity.toString()
            mDetailVolumeText.setCustomColor(R.color.white_f0f0f0)

            //設定顏色
            if (tradePrice == null || sellPrice == null) return

            // Later checks override earlier ones: with buy 10.0 and sell 10.5, a trade at 10.5
            // leaves the volume red, a trade at 10.0 turns it green, and when all three are equal
            // the last check resets it to white. If buyPrice is null, a red set here stays.
            if (tradePrice >= sellPrice) mDetailVolumeText.setCustomColor(R.color.red_ee5142)

            if (buyPrice == null) return
            if (tradePrice <= buyPrice) mDetailVolumeText.setCustomColor(R.color.green_39b54a)

            if (tradePrice == buyPrice && tradePrice == sellPrice) {
                mDetailVolumeText.setCustomColor(R.color.white_f0f0f0)
            }
        }

        private fun setPriceText(textView: TextView, targetPrice: Double?) {
            // The text is whatever MathUtils.get4DigitOrHyphen returns for the price string,
            // except that a result of "0.00" is shown as "-".
            textView.text =
                if (MathUtils.get4DigitOrHyphen(targetPrice?.toString()) == "0.00") "-" else MathUtils
                    .get4DigitOrHyphen(targetPrice?.toString())
            if (targetPrice == null) {
                textView.setBackgroundColor(Color.TRANSPARENT)
                textView.setCustomColor(R.color.white_f0f0f0)
                return
            }
            // The limit checks come before the reference comparison and use exact Double equality.
            // With ref 100, up 110 and down 90, a price of 110 gets a red background, 105 gets red
            // text, 95 green text and 100 white text.
            if (targetPrice == mUpLimitPrice) {
                textView.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.red_ff2b2b))
                textView.setTextColor(Color.WHITE)
                return
            }
            if (targetPrice == mDownLimitPrice) {
                textView.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.green_39b54a))
                textView.setTextColor(Color.WHITE)
                return
            }
            // The background is reset because view holders are reused from rows that may have had
            // a limit background.
            textView.setBackgroundColor(Color.TRANSPARENT)
            when {
                targetPrice == 0.0 -> textView.setCustomColor(R.color.white_f0f0f0)
                targetPrice > mRefPrice -> textView.setCustomColor(R.color.red_ee5142)
                targetPrice < mRefPrice -> textView.setCustomColor(R.color.green_39b54a)
                else -> textView.setCustomColor(R.color.white_f0f0f0)
            }
        }
    }

    fun updateData(newData: List<DetailInfo>, scrollToTop: () -> Unit) {
        // Rows are kept in descending tickTime (DetailInfo has no running total quantity, which
        // grows with time in the same order); new rows are placed at the top only if above
        // the current first row, or at the bottom only if below the current last row. Rows in
        // between are dropped.
        if (mDatas.isNotEmpty()) {
            // The non-local return leaves updateData entirely when any tick time, new or existing,
            // is null, so nothing from this batch is added.
            val topDynamicList = newData.filter { it.tickTime ?: return > mDatas.first().tickTime ?: return  }
            val buttomStaticDatas = newData.filter { it.tickTime ?: return < mDatas.last().tickTime ?: return }

            // addAll returns true only when topDynamicList is non-empty, so the insert notice and
            // scrollToTop happen only when newer ticks arrived.
            if (mDatas.addAll(0, topDynamicList.sortedByDescending { it.tickTime })) {
                notifyItemRangeInserted(0, topDynamicList.size)
                scrollToTop()
            }

            // This is captured before the append and is the blank row's old position, so the older
            // rows go in above that row, which moves down.
            val bottomInsertStart = mDatas.size
            if (mDatas.addAll(mDatas.size, buttomStaticDatas.sortedByDescending { it.tickTime })){
                notifyItemRangeInserted(bottomInsertStart, buttomStaticDatas.size)
            }
        } else {
            // With no rows there is nothing to compare against, so the whole batch is taken and
            // sorted newest first.
            mDatas.addAll(newData.sortedByDescending { it.tickTime })
            notifyDataSetChanged()
        }
    }

    fun clearData() {
        mDatas.clear()
        notifyDataSetChanged()
    }

    /**
     * The Triple order is reference, up limit, down limit. Nothing is notified, so only rows bound
     * afterwards use the new values.
     */
    fun updateRefPrices(refPrices: Triple<Double, Double, Double>) {
        mRefPrice = refPrices.first
        mUpLimitPrice = refPrices.second
        mDownLimitPrice = refPrices.third
    }

    companion object {
        const val TYPE_FIRST = 0
        const val TYPE_MIDDLE = 1
        const val TYPE_LAST = 2
    }
}
