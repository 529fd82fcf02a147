/*
 * Shows brokerage search results in a RecyclerView, inflating each row from the search list layout
 * and filling it through SearchBrokerageViewHolder. Tapping either the row or its add button
 * passes that row's BrokerageInfo to the callback and then hides the soft keyboard. The whole list
 * is replaced at once through updateData.
 */
package cmoney.com.boringchan.view.monitor.strategy

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.recyclerview.widget.RecyclerView
import cmoney.com.boringchan.R
import cmoney.com.boringchan.extension.hideSoftInput
import cmoney.com.boringchan.model.api.BrokerageInfo

class SearchBrokerageAdapter(
    brokers: List<BrokerageInfo>,
    private val clickCallback: (BrokerageInfo) -> Unit
) :
    RecyclerView.Adapter<SearchBrokerageViewHolder>() {

    var mData = brokers

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchBrokerageViewHolder =
        LayoutInflater.from(parent.context).inflate(R.layout.listitem_add_search, parent, false)
            .let(::SearchBrokerageViewHolder)

    override fun getItemCount(): Int = mData.size

    override fun onBindViewHolder(holder: SearchBrokerageViewHolder, position: Int) {
        val item = mData[position]
        holder.setView(item)
        holder.itemView.setOnClickListener {
            clickCallback(item)
            it.hideSoftInput()
        }
        holder.itemView.findViewById<ImageButton>(R.id.add_button).setOnClickListener {
            clickCallback(item)
            it.hideSoftInput()
        }
    }

    /**
     * Swaps in the new list and redraws every row, because no per-item difference is worked out.
     */
    fun updateData(items: List<BrokerageInfo>) {
        mData = items
        notifyDataSetChanged()
    }

}
