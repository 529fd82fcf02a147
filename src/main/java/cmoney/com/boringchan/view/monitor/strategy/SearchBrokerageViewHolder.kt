/*
 * Holds one brokerage search row and writes an item's code and name into its two text views,
 * looking both views up again on every bind.
 */
package cmoney.com.boringchan.view.monitor.strategy

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cmoney.com.boringchan.R
import cmoney.com.boringchan.model.api.BrokerageInfo

class SearchBrokerageViewHolder(val view: View) :
    RecyclerView.ViewHolder(view) {

    fun setView(item: BrokerageInfo) {
        itemView.findViewById<TextView>(R.id.symbol_code_textView).text = item.code
        itemView.findViewById<TextView>(R.id.symbol_name_textView).text = item.name
    }

}
