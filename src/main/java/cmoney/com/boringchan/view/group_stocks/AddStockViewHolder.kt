/*
 * Fills a search result row on the add screen, writing the item's targetId into the symbol code
 * text and its targetName into the symbol name text.
 */
package cmoney.com.boringchan.view.group_stocks

import android.liqi.com.library.cmoney.client.service.requests.SearchResultItem
import android.view.View
import android.widget.TextView

import cmoney.com.boringchan.R
import cmoney.com.boringchan.view.SearchResultViewHolder

class AddStockViewHolder(itemView: View) : SearchResultViewHolder(itemView){

    override fun setView(item: SearchResultItem) {
        itemView.findViewById<TextView>(R.id.symbol_code_textView).text = item.targetId
        itemView.findViewById<TextView>(R.id.symbol_name_textView).text = item.targetName
    }
}
