/*
 * Shows one dated margin-financing row per element of data, inflating each row from
 * listitem_detail_margin_financing. Binding passes the element at a position to setView. The two
 * change values go through setColorTextBy and the two ratio values through setColorTextPercentage,
 * both inherited from BaseDetailViewHolder. The raw marginTrading and shortSelling totals are
 * written as plain text in parentheses. As with the other detail adapters, replacing data does not
 * notify the RecyclerView.
 */
package cmoney.com.boringchan.view.stock_detail.adapter

import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cmoney.com.boringchan.R
import java.text.SimpleDateFormat
import java.util.Locale

class DetailMarginFinancingAdapter : RecyclerView.Adapter<DetailMarginFinancingAdapter.DetailViewHolder>() {

    /**
     * Rows in display order; an empty list gives getItemCount 0 and shows nothing.
     */
    var data = ArrayList<DtNoObject.Data4030055>()

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): DetailViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.listitem_detail_margin_financing, parent, false)
        return DetailViewHolder(
            view
        )
    }


    override fun getItemCount(): Int {
        return data.size
    }


    override fun onBindViewHolder(
        holder: DetailViewHolder,
        position: Int
    ) {
        // The position comes from getItemCount, so data has to stay in step with the last notify
        // call.
        holder.setView(data[position])
    }


    class DetailViewHolder(view: View) : BaseDetailViewHolder(view) {
        fun setView(data: DtNoObject.Data4030055) {
            // Runs on every bind so that recycled holders update to their new position.
            setBackGroundByPosition()

            val dateTextView = itemView.findViewById<TextView>(R.id.date_textView)
            // A date of 7 March shows as "03/07".
            dateTextView.text = SimpleDateFormat("MM/dd", Locale.TAIWAN).format(data.date)

            val marginTradingChangeTextView = itemView.findViewById<TextView>(R.id.tv_marginTradingChange)
            setColorTextBy(marginTradingChangeTextView, data.marginTradingChange)

            val shortSellingChangeTextView = itemView.findViewById<TextView>(R.id.tv_shortSellingChange)
            setColorTextBy(shortSellingChangeTextView, data.shortSellingChange)

            val marginFinancingRatioTextView = itemView.findViewById<TextView>(R.id.tv_marginFinancingRatio)
            // Ratios use the percentage helper rather than the one used for the change values.
            setColorTextPercentage(marginFinancingRatioTextView, data.marginFinancingRatio)

            val dayTradeRatioTextView = itemView.findViewById<TextView>(R.id.tv_dayTradeRatio)
            setColorTextPercentage(dayTradeRatioTextView, data.dayTradeRatio)

            val marginTradingTextView = itemView.findViewById<TextView>(R.id.tv_marginTrading)
            // Not colored; a marginTrading of 1200 appears as "(1200)" beside its change value.
            marginTradingTextView.text = "(${data.marginTrading})"

            val shortSellingTextView = itemView.findViewById<TextView>(R.id.tv_shortSelling)
            shortSellingTextView.text = "(${data.shortSelling})"

        }
    }
}
