/*
 * Base adapter for search result rows; OldSearchFragment calls updateData and then
 * notifyDataSetChanged.
 */
package cmoney.com.boringchan.view

import android.liqi.com.library.cmoney.client.service.requests.SearchResultItem
import androidx.recyclerview.widget.RecyclerView

abstract class SearchResultAdapter : RecyclerView.Adapter<SearchResultViewHolder>() {
    abstract fun updateData(newData: List<SearchResultItem>)
}
