/*
 * Draws a two-part horizontal bar for the ask (外) side and the bid (內) side. Each side's width is
 * set by its LinearLayout weight, and the weights add up to 100. setBar sizes both sides and
 * labels them with percentages. setBarAsSellQty and setBarAsBuyQty only resize the sides for one
 * quantity against a total, and each makes one side's background transparent.
 */
package cmoney.com.boringchan.view.custom

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import cmoney.com.boringchan.R

import java.text.DecimalFormat

import kotlinx.android.synthetic.main.view_bid_ask_qty_bar.view.*

class BidAskQtyBarView : LinearLayout {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.view_bid_ask_qty_bar, this)
    }

    fun setBar(bidQty: Int, askQty: Int) {
        // When both sides are zero, the bar splits evenly at 50. For example, bid 30 and ask 10
        // give a bidWeight of 75.0 and an askWeight of 25.0.
        val bidWeight = if (askQty + bidQty == 0) 50.0 else bidQty.toDouble() / (askQty + bidQty) * 100
        val askWeight = 100-bidWeight

        // This pattern always prints two decimals, so 75.0 prints as 75.00 and 0.5 prints as .50.
        val df = DecimalFormat("###.00")
        // The sum is 100 apart from float rounding, so each weight reads directly as a percentage
        // of the width.
        this.weightSum = bidWeight.toFloat() + askWeight.toFloat()

        ask_quantity_textView.text = "外  ${df.format(askWeight)}%"
        ask_quantity_textView.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, askWeight.toFloat())
        ask_quantity_textView.visibility = View.VISIBLE

        bid_quantity_textView.text = "內  ${df.format(bidWeight)}%"
        bid_quantity_textView.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, bidWeight.toFloat())
        bid_quantity_textView.visibility = View.VISIBLE

        requestApplyInsets()
    }

    fun setBarAsSellQty(qty: Int, totalQty: Int) {
        // The denominator is qty + totalQty. For example, qty 20 and totalQty 60 give a bid weight
        // of 25 and an ask weight of 75. When both are zero, the bid weight is 0 and the ask side
        // fills the bar.
        val bidWeight = if (qty + totalQty == 0) 0f else (qty.toDouble() / (qty + totalQty) * 100).toFloat()
        val askWeight = 100 -bidWeight
        this.weightSum = bidWeight+askWeight

        ask_quantity_textView.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, askWeight)
        bid_quantity_textView.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, bidWeight)

        bid_quantity_textView.visibility = View.VISIBLE
        ask_quantity_textView.setBackgroundColor(Color.TRANSPARENT)
    }

    // Works like setBarAsSellQty with the sides swapped, so qty sizes the ask side here. Unlike
    // the other two methods, this one leaves weightSum as it was.
    fun setBarAsBuyQty(qty: Int, totalQty: Int) {
        val askWeight = if (qty + totalQty == 0) 0f else (qty.toDouble() / (qty + totalQty) * 100).toFloat()
        val bidWeight = 100 -askWeight

        ask_quantity_textView.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, askWeight)
        bid_quantity_textView.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, bidWeight)

        ask_quantity_textView.visibility = View.VISIBLE
        bid_quantity_textView.setBackgroundColor(Color.TRANSPARENT)
    }

}
