/*
 * Base holder for one search result row; a subclass fills the held view from a SearchResultItem in
 * setView.
 */
package cmoney.com.boringchan.view

import android.liqi.com.library.cmoney.client.service.requests.SearchResultItem
import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class SearchResultViewHolder(
    val view: View
) : RecyclerView.ViewHolder(view) {

    abstract fun setView(data: SearchResultItem)

}
