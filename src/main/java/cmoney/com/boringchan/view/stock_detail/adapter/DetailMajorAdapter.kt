/*
 * Shows one dated row per element of data in a RecyclerView, inflating each row from
 * listitem_major_detail. The adapter owns the list, and binding passes the element at a position
 * to the holder's setView. setView formats the date as month/day and hands the four numeric fields
 * to setColorTextBy, which it inherits from BaseDetailViewHolder. Assigning or changing data does
 * not notify the RecyclerView, so callers must call a notify method themselves.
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
import java.util.Locale

class DetailMajorAdapter : RecyclerView.Adapter<DetailMajorAdapter.DetailViewHolder>() {

    /**
     * Rows in display order; getItemCount and onBindViewHolder read it directly, so an empty list
     * shows no rows.
     */
    var data = ArrayList<DtNoObject.Data4160819>()

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): DetailViewHolder {
        // attachToRoot is false because the RecyclerView attaches the row itself; parent is passed
        // only so the row's layout params resolve.
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.listitem_major_detail, parent, false)
        return DetailViewHolder(
            view
        )
    }


    override fun getItemCount(): Int {
        return data.size
    }


    override fun onBindViewHolder(
        holder: DetailViewHolder,
        position: Int
    ) {
        // The position is bounded by getItemCount, so data must not shrink before the RecyclerView
        // has been notified.
        holder.setView(data[position])
    }


    class DetailViewHolder(view: View) : BaseDetailViewHolder(view) {
        fun setView(data: DtNoObject.Data4160819) {
            // Runs on every bind because a recycled holder can be reused for a different position.
            setBackGroundByPosition()

            val dateTextView = itemView.findViewById<TextView>(R.id.date_textView)
            // "MM/dd" turns a date of 7 March into "03/07"; the year is not shown.
            dateTextView.text = SimpleDateFormat("MM/dd", Locale.TAIWAN).format(data.date)

            val majorTextView = itemView.findViewById<TextView>(R.id.tv_major)
            // The same inherited helper writes and colors all four values below.
            setColorTextBy(majorTextView, data.major)

            val corporationTextView = itemView.findViewById<TextView>(R.id.tv_corporation)
            setColorTextBy(corporationTextView, data.corporation)

            val bigInvestorsTextView = itemView.findViewById<TextView>(R.id.tv_bigInvestors)
            setColorTextBy(bigInvestorsTextView, data.bigInvestors)

            val smallInvestorsTextView = itemView.findViewById<TextView>(R.id.tv_smallInvestors)
            setColorTextBy(smallInvestorsTextView, data.smallInvestors)

        }
    }
}
