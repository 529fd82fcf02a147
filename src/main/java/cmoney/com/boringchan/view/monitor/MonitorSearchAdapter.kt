package cmoney.com.boringchan.view.monitor

import android.content.Context
import android.liqi.com.library.cmoney.client.service.requests.SearchResultItem
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cmoney.com.boringchan.R
import cmoney.com.boringchan.view.SearchResultAdapter
import cmoney.com.boringchan.view.SearchResultViewHolder

import io.reactivex.subjects.PublishSubject

/**
 * Each row click is pushed to clickedItem; subscribers receive only clicks made after they
 * subscribe.
 */
internal class MonitorSearchAdapter(
    val context: Context,
    items: List<SearchResultItem>
) : SearchResultAdapter() {

    val clickedItem: PublishSubject<SearchResultItem> = PublishSubject.create()
    private var data = items

    /**
     * Only swaps the list reference; nothing here tells the RecyclerView to redraw.
     */
    override fun updateData(items: List<SearchResultItem>) {
        this.data = items
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchResultViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.listitem_monitor_search, parent, false)
        return MonitorSearchViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: SearchResultViewHolder, position: Int) {
        val item = data[position]
        holder.setView(item)
        // The listener is set again on every bind, so a recycled row always reports the item it
        // shows now, not the one it showed before.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                clickedItem.onNext(item)
            }
        })
    }
}
