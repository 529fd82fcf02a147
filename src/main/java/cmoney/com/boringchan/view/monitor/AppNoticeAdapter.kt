/*
 * Lists app notices with a name, a subscribed or unsubscribed icon and alternating row
 * backgrounds. Each ViewHolder fills its own row, and a tap on the icon button sends that row's
 * AppNotice through subjectActiveModel. Assigning data does not notify the adapter by itself, so
 * the rows only change once a notify call is made.
 */
package cmoney.com.boringchan.view.monitor

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cmoney.com.boringchan.R
import cmoney.com.boringchan.model.AppNotice
import io.reactivex.subjects.PublishSubject

class AppNoticeAdapter : RecyclerView.Adapter<AppNoticeAdapter.ViewHolder>() {

    val subjectActiveModel = PublishSubject.create<AppNotice>()

    var data: List<AppNotice> = listOf()

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        // Looked up once per holder and kept, since onBindViewHolder attaches a fresh click
        // listener to it on every bind.
        val activeButton = itemView.findViewById<ImageButton>(R.id.active_imageButton)

        fun bindData(model: AppNotice) {

            itemView.findViewById<TextView>(R.id.name_textView).text = model.name
            if (model.isSubscribed) {
                activeButton.setImageResource(R.drawable.icon_active)
            } else {
                activeButton.setImageResource(R.drawable.icon_inactive)
            }

            // Uses the holder's adapter position: even rows (0, 2, 4) get black_2d2e32 and odd
            // rows get black_28292d, so neighbouring rows differ.
            if (adapterPosition % 2 == 0) {
                itemView.setBackgroundResource(R.color.black_2d2e32)
            } else {
                itemView.setBackgroundResource(R.color.black_28292d)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.listitem_app_notice, parent, false)

        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = data[position]
        holder.bindData(model)

        // Replaces the listener from any previous bind, so a recycled holder reports the notice it
        // now shows.
        holder.activeButton.setOnClickListener {
            subjectActiveModel.onNext(model)
        }
    }

}
