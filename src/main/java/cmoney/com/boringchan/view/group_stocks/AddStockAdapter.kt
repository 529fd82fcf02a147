/*
 * Shows search results as rows and turns taps into two event streams: a row tap goes to
 * clickedItem, and a tap on the row's add button goes to clickedAddItem. Subscribers react to
 * these streams, while the adapter itself only holds the current list.
 */
package cmoney.com.boringchan.view.group_stocks

import android.content.Context
import android.liqi.com.library.cmoney.client.service.requests.SearchResultItem
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import cmoney.com.boringchan.R
import cmoney.com.boringchan.view.SearchResultAdapter
import cmoney.com.boringchan.view.SearchResultViewHolder

import io.reactivex.subjects.PublishSubject

class AddStockAdapter(val context: Context, items: List<SearchResultItem>) : SearchResultAdapter() {

    /**
     * PublishSubject replays nothing, so a tap reaches only the observers subscribed at that
     * moment.
     */
    val clickedItem = PublishSubject.create<SearchResultItem>()
    val clickedAddItem = PublishSubject.create<SearchResultItem>()

    private var data = items

    /**
     * Only the list reference is swapped; getItemCount and onBindViewHolder read from it when rows
     * are next bound.
     */
    override fun updateData(items: List<SearchResultItem>) {
        data = items
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchResultViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.listitem_add_search, parent, false)
        return AddStockViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.count()
    }

    override fun onBindViewHolder(holder: SearchResultViewHolder, position: Int) {
        val item = data[position]
        holder.setView(item)
        // Listeners are set again on every bind, so a recycled holder emits the item at its
        // current position rather than an earlier one.
        holder.itemView.setOnClickListener {
            clickedItem.onNext(item)
        }
        holder.itemView.findViewById<ImageButton>(R.id.add_button).setOnClickListener {
            clickedAddItem.onNext(item)
        }
    }
}
