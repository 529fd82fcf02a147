/*
 * Lists StockTag search results with a ListAdapter, which diffs each submitted list and updates
 * only the rows that changed. Rows use the platform's one-line list item. A tap passes the row's
 * tag to the ILabelStock listener if that listener still exists.
 */
package com.privovio.community.page.labelstock

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.privovio.community.model.labelstock.ILabelStock
import com.privovio.community.variable.forum.post.head.StockTag
import java.lang.ref.WeakReference

/**
 * The stocks found, each "code name"; a tap tags it.
 */
class LabelStockSearchAdapter(private val labelStockListener: WeakReference<ILabelStock>) :
    ListAdapter<StockTag, LabelStockSearchAdapter.Holder>(object : DiffUtil.ItemCallback<StockTag>() {
        /**
         * Two rows are the same stock when stockKey matches. Contents are compared by equality, so
         * a changed name redraws that row.
         */
        override fun areItemsTheSame(oldItem: StockTag, newItem: StockTag) = oldItem.stockKey == newItem.stockKey
        override fun areContentsTheSame(oldItem: StockTag, newItem: StockTag) = oldItem == newItem
    }) {

    class Holder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
        LayoutInflater.from(parent.context)
            .inflate(android.R.layout.simple_list_item_1, parent, false) as TextView
    )

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val stockTag = getItem(position)
        holder.textView.text = "${stockTag.stockKey} ${stockTag.stockName}"
        /**
         * The listener is held weakly, so the adapter doesn't keep it alive; once it has been
         * collected, a tap does nothing.
         */
        holder.textView.setOnClickListener { labelStockListener.get()?.labelStock(stockTag) }
    }
}
