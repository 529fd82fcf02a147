/*
 * Shows a list of monitor strategy scopes, each paired with a flag that greys out its row and
 * blocks its click when false. Rows are bound from strategies, and taps on enabled rows are pushed
 * through clickedStrategy for a subscriber to handle.
 */
package cmoney.com.boringchan.view.monitor

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import cmoney.com.boringchan.R
import cmoney.com.boringchan.model.api.MonitorStrategy
import io.reactivex.subjects.PublishSubject
import unnamed.observing

internal class Adapter(
    private val context: Context,
    datas: List<Pair<MonitorStrategy.Scope, Boolean>>
) :
    RecyclerView.Adapter<Adapter.ViewHolder>() {

    // Replacing the list refreshes the whole adapter
    var strategies: List<Pair<MonitorStrategy.Scope, Boolean>> by observing(datas) {
        notifyDataSetChanged()
    }

    /**
     * Emits the scope of a tapped enabled row; a PublishSubject delivers only to observers already
     * subscribed at the moment of the tap.
     */
    val clickedStrategy = PublishSubject.create<MonitorStrategy.Scope>()

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view =
            LayoutInflater.from(context).inflate(R.layout.listitem_strategy, parent, false)

        return ViewHolder(view)

    }

    override fun getItemCount(): Int {
        return strategies.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val strategy = strategies[position]
        holder.itemView.findViewById<TextView>(R.id.strategy_textView).text =
            strategy.first.strategyName

        // The Boolean in each pair picks the text color: true gets color_gray_333333 and false
        // gets color_gray_c5c4c4.
        if (strategy.second) {
            holder.itemView.findViewById<TextView>(R.id.strategy_textView)
                .setTextColor(ContextCompat.getColor(context, R.color.color_gray_333333))
        } else {
            holder.itemView.findViewById<TextView>(R.id.strategy_textView)
                .setTextColor(ContextCompat.getColor(context, R.color.color_gray_c5c4c4))
        }

        // Only enabled strategies emit a click
        holder.itemView.setOnClickListener {
            // The pair is captured at bind time, so each listener reports the scope its row was
            // last bound with.
            if (strategy.second) {
                clickedStrategy.onNext(strategy.first)
            }
        }
    }
}
