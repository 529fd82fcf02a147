package cmoney.com.boringchan.view.monitor

import android.liqi.com.library.cmoney.client.service.requests.SearchResultItem
import android.view.View
import android.widget.TextView

import cmoney.com.boringchan.R
import cmoney.com.boringchan.view.SearchResultViewHolder

internal class MonitorSearchViewHolder(itemView: View) : SearchResultViewHolder(itemView) {
    /**
     * Shows the target id as the symbol code and the target name as the symbol name.
     */
    override fun setView(item: SearchResultItem) {
        itemView.findViewById<TextView>(R.id.symbol_code_textView).text = item.targetId
        itemView.findViewById<TextView>(R.id.symbol_name_textView).text = item.targetName
    }
}
