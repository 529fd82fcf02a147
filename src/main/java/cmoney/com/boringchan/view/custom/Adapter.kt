/*
 * Lists monitoring strategy scopes, each paired with a flag that marks it as available. Rows whose
 * flag is true show dark gray text and respond to taps. Rows whose flag is false show light gray
 * text and ignore taps. Each accepted tap sends its scope into the clickedStrategy subject for
 * subscribers.
 */
package cmoney.com.boringchan.view.custom

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import cmoney.com.boringchan.R
import cmoney.com.boringchan.model.api.MonitorStrategy

import io.reactivex.subjects.PublishSubject

import kotlinx.android.synthetic.main.listitem_strategy.view.*

import unnamed.observing

internal class Adapter(
    private val context: Context,
    datas: List<Pair<MonitorStrategy.Scope, Boolean>>
) : RecyclerView.Adapter<ViewHolder>() {

    /**
     * Assigning a new list runs notifyDataSetChanged through the observing delegate, so the whole
     * list redraws on each replacement.
     */
    var strategies: List<Pair<MonitorStrategy.Scope, Boolean>> by observing(datas) { notifyDataSetChanged() }
    /**
     * This is a PublishSubject, so subscribers receive only the clicks made after they subscribe.
     */
    val clickedStrategy = PublishSubject.create<MonitorStrategy.Scope>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(
        LayoutInflater.from(context).inflate(
            R.layout.listitem_strategy,
            parent,
            false
        )
    )

    override fun getItemCount(): Int = strategies.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val strategy = strategies[position]
        holder.itemView.run {
            strategy_textView.text = strategy.first.strategyName

            if (strategy.second) {
                strategy_textView.setTextColor(ContextCompat.getColor(this@Adapter.context, R.color.color_gray_333333))
            } else {
                strategy_textView.setTextColor(ContextCompat.getColor(this@Adapter.context, R.color.color_gray_c5c4c4))
            }


            // The listener is replaced on every bind, so a recycled row never emits the scope it
            // showed before.
            setOnClickListener {
                if (strategy.second) {
                    clickedStrategy.onNext(strategy.first)
                }
            }
        }
    }
}
