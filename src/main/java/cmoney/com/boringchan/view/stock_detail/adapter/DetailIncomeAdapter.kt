/*
 * Binds DtNoObject.Data4172860 rows to listitem_detail_income items, one item per list element.
 * Each bound row is striped by position and shows its date as month/day and monthIncome as plain
 * text. The three ratio fields are shown as sign-colored percentages through
 * BaseDetailViewHolder.setColorTextPercentage.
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

class DetailIncomeAdapter : RecyclerView.Adapter<DetailIncomeAdapter.DetailViewHolder>() {

    /**
     * Callers replace this list as a whole. Assigning it does not notify the RecyclerView, so a
     * refresh must be triggered afterwards.
     */
    var data: ArrayList<DtNoObject.Data4172860> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DetailViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.listitem_detail_income, parent, false)
        return DetailViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: DetailViewHolder, position: Int) {
        holder.setView(data[position])
    }

    class DetailViewHolder(view: View) : BaseDetailViewHolder(view) {

        fun setView(item: DtNoObject.Data4172860) {
            setBackGroundByPosition()

            itemView.findViewById<TextView>(R.id.date_textView).apply {
                text = SimpleDateFormat("MM/dd", Locale.TAIWAN).format(item.date)
            }
            itemView.findViewById<TextView>(R.id.tv_monthIncome).apply {
                // Written as-is with no sign coloring and no "-" fallback, so an empty string
                // leaves the cell blank.
                text = item.monthIncome
            }
            itemView.findViewById<TextView>(R.id.tv_monthIncomeChangeRatio).apply {
                // For example, a change ratio of "-1.25" shows in green as "-1.25%".
                setColorTextPercentage(this, item.monthIncomeChangeRatio)
            }
            itemView.findViewById<TextView>(R.id.tv_monthIncomeGrowInYearRatio).apply {
                setColorTextPercentage(this, item.monthIncomeGrowInYearRatio)
            }
            itemView.findViewById<TextView>(R.id.tv_totalMonthIncomeGrowRatio).apply {
                setColorTextPercentage(this, item.totalMonthIncomeGrowRatio)
            }

        }
    }

}
