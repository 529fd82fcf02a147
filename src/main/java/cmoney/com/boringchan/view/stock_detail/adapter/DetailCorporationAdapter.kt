/*
 * Binds a list of DtNoObject.Data4029982 rows to listitem_detail_corporation items, one item per
 * list element. The holder stripes each row and prints the date as month/day. It shows the
 * foreign, investment, dealer and dealerHedging values colored by sign through
 * BaseDetailViewHolder.
 */
package cmoney.com.boringchan.view.stock_detail.adapter

import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cmoney.com.boringchan.R
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

class DetailCorporationAdapter : RecyclerView.Adapter<DetailCorporationAdapter.DetailViewHolder>() {

    /**
     * Callers replace this list as a whole. Assigning it does not notify the RecyclerView, so the
     * caller has to trigger a refresh afterwards.
     */
    var data: ArrayList<DtNoObject.Data4029982> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DetailViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.listitem_detail_corporation, parent, false)
        return DetailViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: DetailViewHolder, position: Int) {
        holder.setView(data[position])
    }

    class DetailViewHolder(view: View) : BaseDetailViewHolder(view) {

        fun setView(item: DtNoObject.Data4029982) {
            // Striping reads adapterPosition, so it is redone on every bind as recycled holders
            // move between positions.
            setBackGroundByPosition()

            itemView.findViewById<TextView>(R.id.date_textView).apply {
                // "MM/dd" gives a two-digit month and day with no year, so March 5 becomes
                // "03/05".
                text = SimpleDateFormat("MM/dd", Locale.TAIWAN).format(item.date)
            }
            itemView.findViewById<TextView>(R.id.foreign_textView).apply {
                setColorTextBy(this, item.foreign)
            }
            itemView.findViewById<TextView>(R.id.investment_textView).apply {
                setColorTextBy(this, item.investment)
            }
            itemView.findViewById<TextView>(R.id.dealer_textView).apply {
                setColorTextBy(this, item.dealer)
            }
            itemView.findViewById<TextView>(R.id.dealerHedging_textView).apply {
                setColorTextBy(this, item.dealerHedging)
            }

        }
    }

}
