/*
 * Gives the detail-list view holders two shared helpers: row striping by adapter position, and
 * writing a numeric string into a TextView colored by its sign.
 */
package cmoney.com.boringchan.view.stock_detail.adapter

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import cmoney.com.boringchan.R

abstract class BaseDetailViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Even positions get black_28292d and odd ones black_2d2e32, so rows 0, 1, 2 alternate. A
     * NO_POSITION of -1 gives -1 % 2 == -1, so it takes the odd-row color.
     */
    fun setBackGroundByPosition() {
        if (adapterPosition % 2 == 0)
            itemView.setBackgroundResource(R.color.black_28292d)
        else
            itemView.setBackgroundResource(R.color.black_2d2e32)
    }

    /**
     * Unparseable or zero values are white, positive values red and negative values green: "1.5"
     * is red, "-2" is green and "abc" is white. The text is the raw string, or "-" when the string
     * is empty.
     */
    protected fun setColorTextBy(textView: TextView, value: String) {
        when (value.toFloatOrNull() ) {
            0f ->{
                textView.setTextColor(Color.WHITE)
            }
            null -> {
                textView.setTextColor(Color.WHITE)
            }
            else -> {
                when {
                    value.toFloat() > 0 -> {
                        textView.setTextColor(ContextCompat.getColor(textView.context, R.color.red_ff2b2b))
                    }
                    value.toFloat() < 0 -> {
                        textView.setTextColor(ContextCompat.getColor(textView.context, R.color.green_39b54a))
                    }
                }
            }
        }

        textView.text = if (value.isNotEmpty()) value else "-"
    }

    /**
     * Uses the same sign coloring as setColorTextBy but with red_fb2d26 for positives, and adds a
     * "%" suffix: "3.2" shows as "3.2%" and "" shows as "-".
     */
    protected fun setColorTextPercentage(textView: TextView, value: String) {
        when (value.toFloatOrNull() ) {
            0f ->{
                textView.setTextColor(Color.WHITE)
            }
            null -> {
                textView.setTextColor(Color.WHITE)
            }
            else -> {
                when {
                    value.toFloat() > 0 -> {
                        textView.setTextColor(ContextCompat.getColor(textView.context, R.color.red_fb2d26))
                    }
                    value.toFloat() < 0 -> {
                        textView.setTextColor(ContextCompat.getColor(textView.context, R.color.green_39b54a))
                    }
                }
            }
        }

        textView.text = if (value.isNotEmpty()) "$value%" else "-"
    }

}
