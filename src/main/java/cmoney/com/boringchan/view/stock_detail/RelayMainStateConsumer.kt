/*
 * Applies each main state from the view model's relay to the header views, looking every view up
 * again by id on each call. The price flash runs before the new price is written, because it
 * compares the old text with the new one. The change colour is chosen once and shared by the price
 * and the change text. Nothing is kept between calls, so each state is drawn on its own, and a
 * state that arrives after the fragment lost its context is dropped.
 */
package cmoney.com.boringchan.view.stock_detail

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.graphics.Color
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import cmoney.com.boringchan.R
import cmoney.com.boringchan.utils.Enums
import cmoney.com.boringchan.viewModel.StockDetailViewModel

import io.reactivex.functions.Consumer

/**
 * Shows the stock detail header: title, price and change (red and up when rising, green and down
 * when falling), the previous/next arrows and whether the stock is monitored or in a group. A new
 * price on a live tick flashes the price.
 */
class RelayMainStateConsumer(private val fragment: StockDetailMainFragment, private val rootView: View) :
    Consumer<StockDetailViewModel.MainState> {

    override fun accept(state: StockDetailViewModel.MainState) {
        val context = fragment.context ?: return
        rootView.findViewById<TextView>(R.id.title_textView).text = state.title

        val priceTextView = rootView.findViewById<TextView>(R.id.price_textView)
        // Flashes only when a shown value really changes: e.g. '105.5' to '106.0' flashes, while
        // the first price after the '-' placeholder, or an unchanged price, does not.
        if (state.shouldTrySparkle && priceTextView.text.toString() != state.price && priceTextView.text.toString() != "-") {
            ValueAnimator.ofObject(ArgbEvaluator(), ContextCompat.getColor(context, R.color.color_gray_4a4a4a), Color.TRANSPARENT).apply {
                duration = 250
                addUpdateListener { priceTextView.setBackgroundColor(it.animatedValue as Int) }
            }.start()
        }
        priceTextView.text = state.price
        rootView.findViewById<TextView>(R.id.tv_ratioUpDown).text = state.ratioUpDownTitle

        val arrowImageView = rootView.findViewById<ImageView>(R.id.iv_ratioUpDownArrow)
        // The when covers all five states and also sets the arrow image; the limit states look the
        // same as plain up or down.
        val color = when (state.ratioUpDownState) {
            Enums.RatioUpDownState.UP, Enums.RatioUpDownState.UP_LIMIT -> {
                arrowImageView.setImageResource(R.drawable.icon_detail_bull_arrow)
                ContextCompat.getColor(context, R.color.red_fb2d26)
            }
            Enums.RatioUpDownState.DOWN, Enums.RatioUpDownState.DOWN_LIMIT -> {
                arrowImageView.setImageResource(R.drawable.icon_detail_bear_arrow)
                ContextCompat.getColor(context, R.color.green_39b54a)
            }
            Enums.RatioUpDownState.UNCHANGED -> {
                arrowImageView.setImageDrawable(null)
                ContextCompat.getColor(context, R.color.white_255)
            }
        }
        priceTextView.setTextColor(color)
        rootView.findViewById<TextView>(R.id.tv_ratioUpDown).setTextColor(color)

        rootView.findViewById<ImageButton>(R.id.imageButton_up).isEnabled = state.isUpArrowEnable
        rootView.findViewById<ImageButton>(R.id.imageButton_down).isEnabled = state.isDownArrowEnable
        rootView.findViewById<ImageButton>(R.id.imageButton_monitor)
            .setImageResource(if (state.isInMonitor) R.drawable.icon_in_monitor else R.drawable.icon_out_monitor)
        rootView.findViewById<ImageButton>(R.id.imageButton_groupStock).isActivated = state.isInStockGroup
    }
}
