/*
 * Fills one search row from a SearchEntry and forwards taps to IClickSearchEntry. onBindContent
 * first colours the row through setStyle, then writes the text and sets the click handlers. Both
 * steps branch on the Status subtype and look up ids from either the history layout or the
 * search-result layout. The status passed in must therefore match the layout this holder was
 * inflated from.
 */
package com.privovio.cunstomgroup.recyclerview.search

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.privovio.cunstomgroup.R
import com.privovio.cunstomgroup.stylesetting.search.SearchViewStyle

/**
 * 搜尋結果的 holder
 */
internal class SearchViewHolder(
    view: View,
    private val clickListener: IClickSearchEntry,
    ) : RecyclerView.ViewHolder(view) {

    /**
     * Runs on every bind, including for recycled holders. Both listeners are therefore set again
     * each time and capture the current entry rather than one from an earlier bind.
     */
    fun onBindContent(
        position: Int,
        status: Status,
        entry: SearchEntry,
        styleSetting: SearchViewStyle
    ) {

        // A tap anywhere on the row reports name, key and marketType in that order. The add-stock
        // touch area below reports key before name and also passes the status.
        itemView.setOnClickListener {
            clickListener.onClick(entry.name, entry.key, entry.marketType)
        }
        setStyle(status,styleSetting)
        when (status) {
            is Status.History -> {
                itemView.findViewById<TextView>(R.id.history_entry_name_textView).text = entry.name
                itemView.findViewById<TextView>(R.id.history_entry_key_textView).text = entry.key
                // The handler goes on the touch view rather than the ImageView, so the tappable
                // area is whatever that view covers in the layout.
                itemView.findViewById<View>(R.id.history_add_stock_touch_view).setOnClickListener {
                    clickListener.onImageClick(status, entry.key, entry.name, entry.marketType)
                }
            }
            is Status.Search -> {
                itemView.findViewById<TextView>(R.id.search_entry_key_textView).text = entry.key
                itemView.findViewById<TextView>(R.id.search_entry_name_textView).text = entry.name
                itemView.findViewById<View>(R.id.add_stock_touch_view).setOnClickListener {
                    clickListener.onImageClick(status, entry.key, entry.name, entry.marketType)
                }
            }
        }
    }

    /**
     * Each style field is a colour resource id, resolved with ContextCompat.getColor against this
     * row's context. History rows read historyCellStyle and search-result rows read
     * searchResultCellStyle, so the two modes can be coloured independently.
     */
    private fun setStyle(
        status: Status,
        styleSetting: SearchViewStyle
    ) {
        when (status) {
            is Status.History -> {
                itemView.findViewById<TextView>(R.id.history_entry_name_textView).setTextColor(ContextCompat.getColor(itemView.context,styleSetting.historyCellStyle.stockNameTextColor))
                itemView.findViewById<TextView>(R.id.history_entry_key_textView).setTextColor(ContextCompat.getColor(itemView.context,styleSetting.historyCellStyle.stockKeyTextColor))
                itemView.setBackgroundColor(ContextCompat.getColor(itemView.context,styleSetting.historyCellStyle.backgroundColor))
                // ColorStateList.valueOf tints the add-stock icon with a single colour for every
                // state, pressed or not.
                itemView.findViewById<ImageView>(R.id.history_add_stock_imageView).imageTintList = ColorStateList.valueOf(ContextCompat.getColor(itemView.context,styleSetting.historyCellStyle.addStockIconColor))
            }
            is Status.Search -> {
                itemView.findViewById<TextView>(R.id.search_entry_name_textView).setTextColor(ContextCompat.getColor(itemView.context,styleSetting.searchResultCellStyle.stockNameTextColor))
                itemView.findViewById<TextView>(R.id.search_entry_key_textView).setTextColor(ContextCompat.getColor(itemView.context,styleSetting.searchResultCellStyle.stockKeyTextColor))
                itemView.setBackgroundColor(ContextCompat.getColor(itemView.context,styleSetting.searchResultCellStyle.backgroundColor))
                itemView.findViewById<ImageView>(R.id.add_stock_imageView).imageTintList = ColorStateList.valueOf(ContextCompat.getColor(itemView.context,styleSetting.searchResultCellStyle.addStockIconColor))
            }
        }
    }

}
