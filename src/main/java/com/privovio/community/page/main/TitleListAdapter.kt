/*
 * Turns any list into RecyclerView rows of one text line each. Callers supply how to title an item
 * and what a tap or long press does, then assign items to redraw the list.
 */
package com.privovio.community.page.main

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * A list of items each shown as one line of text; tapping one hands it to [onClick].
 */
internal class TitleListAdapter<T>(
    private val title: (T) -> String,
    private val onClick: (T) -> Unit,
    private val onLongClick: ((T) -> Unit)? = null
) : RecyclerView.Adapter<TitleListAdapter.Holder>() {

    class Holder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    var items: List<T> = emptyList()
        set(value) {
            field = value
            /**
             * Every assignment redraws all rows without diffing, so even a list of equal items
             * rebinds everything.
             */
            notifyDataSetChanged()
        }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
        LayoutInflater.from(parent.context)
            .inflate(android.R.layout.simple_list_item_1, parent, false) as TextView
    )

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.textView.text = title(item)
        holder.textView.setOnClickListener { onClick(item) }
        // Returning false when no long-press handler is set leaves the press unconsumed, so the
        // view's normal long-click handling still runs.
        holder.textView.setOnLongClickListener { onLongClick?.invoke(item); onLongClick != null }
    }
}
