/*
 * Shows a list of stock symbols, one row per symbol with its code and name, and emits the tapped
 * symbol on itemClicked. Rows read from data, which starts as the constructor list; the block
 * given to observing redraws the whole list through notifyDataSetChanged.
 */
package cmoney.com.boringchan.view.monitor

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cmoney.com.boringchan.R
import cmoney.com.boringchan.model.BoringChanSymbol

import io.reactivex.subjects.PublishSubject

import unnamed.observing

internal class GroupStocksAdapter(val context: Context, val symbols: ArrayList<BoringChanSymbol>) : RecyclerView.Adapter<ViewHolder>() {
    var data: ArrayList<BoringChanSymbol> by observing(symbols) {
        notifyDataSetChanged()
    }

    /**
     * A PublishSubject does not replay, so a subscriber sees only taps made after it subscribes.
     */
    val itemClicked: PublishSubject<BoringChanSymbol> = PublishSubject.create()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.listitem_monitor_group_stock,parent,false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.count()
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val symbol = data[position]
        viewHolder.itemView.findViewById<TextView>(R.id.symbol_code_textView).text = symbol.code
        viewHolder.itemView.findViewById<TextView>(R.id.symbol_name_textView).text = symbol.name

        // The listener is set again on every bind, so a recycled row view emits the symbol it
        // shows now, not the one it showed before.
        viewHolder.itemView.setOnClickListener {
            itemClicked.onNext(symbol)
        }
    }
}
