/*
 * Binds stock monitors into striped rows that show the code, the stock name, an active icon, part
 * of the description and a coloured strategy tag, and reports taps through three PublishSubjects.
 * onBindViewHolder first calls MonitorViewHolder.bind and installs the normal listeners. When
 * isLock is on, it then swaps the icon and both listeners for some strategies, so those taps go to
 * the locked paths. Callers set data and isLock and subscribe to the subjects; toggling isLock
 * redraws every row.
 */
package cmoney.com.boringchan.view.monitor

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cmoney.com.boringchan.R
import cmoney.com.boringchan.model.api.Monitor
import cmoney.com.boringchan.model.api.MonitorStrategy

import io.reactivex.subjects.PublishSubject

class MonitorMainAdapter : RecyclerView.Adapter<MonitorMainAdapter.MonitorViewHolder>() {

    /**
     * Turning the lock off works only because each bind reinstalls the normal listeners and the
     * active/inactive icon before the lock check runs.
     */
    var isLock = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Unlike isLock, assigning or changing this list triggers no redraw; the caller must notify
     * the adapter itself.
     */
    var data: ArrayList<Monitor> = arrayListOf()

    /**
     * Emits the monitor with false for a normal row tap, and with true when the row is locked.
     */
    val clickedMonitorAndIsLock = PublishSubject.create<Pair<Monitor, Boolean>>()
    /**
     * Fed only by the active button of an unlocked row.
     */
    val activeMonitor = PublishSubject.create<Monitor>()
    /**
     * Fed instead of activeMonitor when the row's active button is locked.
     */
    val iapEvent = PublishSubject.create<Unit>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MonitorViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.listitem_main_monitor,parent,false)
        return MonitorViewHolder(view)
    }

    override fun getItemCount(): Int = data.count()

    override fun onBindViewHolder(holder: MonitorViewHolder, position: Int) {

        val model = data[position]
        holder.bind(model)
        // These normal listeners are set first on purpose, because the lock block below may
        // overwrite both of them.
        holder.itemView.setOnClickListener {
            clickedMonitorAndIsLock.onNext(model to false)
        }
        holder.itemView.findViewById<ImageButton>(R.id.active_imageButton).setOnClickListener {
            activeMonitor.onNext(model)
        }

        // Only AvgLine, Level, Moving, DealQuantity, AskPrice and TotalPrice rows get locked;
        // Price, ReachTarget, BidPrice, BreakHighestOrLowest and chip rows stay usable.
        if (isLock) {

            // Runs right away, not on a click: it replaces the icon that bind just set and
            // replaces both listeners installed above.
            fun clicked(){
                holder.activeBtn.setImageResource(R.drawable.ic_lock)

                holder.itemView.findViewById<ImageButton>(R.id.active_imageButton).setOnClickListener {
                    iapEvent.onNext(Unit)
                }

                holder.itemView.setOnClickListener {
                    clickedMonitorAndIsLock.onNext(model to true)
                }
            }

            // There is no else branch, so a strategy id outside this list keeps its normal icon
            // and listeners.
            when (model.strategyId) {

                MonitorStrategy.Scope.AvgLine.strategyId,
                MonitorStrategy.Scope.Level.strategyId,
                MonitorStrategy.Scope.Moving.strategyId,
                MonitorStrategy.Scope.DealQuantity.strategyId,
                MonitorStrategy.Scope.AskPrice.strategyId,
                MonitorStrategy.Scope.TotalPrice.strategyId -> clicked()

            }

        }

    }

    class MonitorViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * The same button that bind and onBindViewHolder look up again by R.id.active_imageButton.
         */
        val activeBtn: ImageButton = view.findViewById(R.id.active_imageButton)

        fun bind(monitor: Monitor){

            itemView.findViewById<TextView>(R.id.target_id_textView).text = monitor.commKey
            itemView.findViewById<TextView>(R.id.targetName_textView).text = monitor.stockName
            if (monitor.isActive)
                itemView.findViewById<ImageButton>(R.id.active_imageButton).setImageResource(R.drawable.icon_active)
            else
                itemView.findViewById<ImageButton>(R.id.active_imageButton).setImageResource(R.drawable.icon_inactive)

            // 策略描述
            val descripList = monitor.description.split("-")
            // The description is split on "-" and the first segment is always dropped: "A-B-C-D"
            // shows "B-C", "A-B" shows "B", and a text with no "-" leaves the view unchanged.
            if (descripList.size >= 3){
                itemView.findViewById<TextView>(R.id.description_textView).text = descripList[1] + "-" + descripList[2]
            }
            else if (descripList.size >= 2){
                itemView.findViewById<TextView>(R.id.description_textView).text = descripList[1]
            }

            // 背景顏色
            if (adapterPosition % 2 == 0)
                // Stripes follow adapterPosition parity: positions 0, 2 and 4 get black_28292d,
                // and odd positions get black_2d2e32.
                this.itemView.setBackgroundResource(R.color.black_28292d)
            else
                this.itemView.setBackgroundResource(R.color.black_2d2e32)

            // Runs after a case has set the tag label, so a null or unmatched operator blanks that
            // label and clears its background.
            fun applyOperator(operator: Monitor.Operator?) = when(operator) {

                Monitor.Operator.MORE_THAN -> itemView.findViewById<TextView>(R.id.strategy_tag_textView).setBackgroundResource(R.drawable.background_red_944039_solid_4dp)
                Monitor.Operator.LESS_THAN -> itemView.findViewById<TextView>(R.id.strategy_tag_textView).setBackgroundResource(R.drawable.background_green_13773c_solid_4dp)
                else -> {
                    itemView.findViewById<TextView>(R.id.strategy_tag_textView).text = ""
                    itemView.findViewById<TextView>(R.id.strategy_tag_textView).setBackgroundColor(Color.TRANSPARENT)
                }

            }

            // 策略類型
            when(monitor.strategyId){

                // Price, ReachTarget, AvgLine, Level and Moving take their tag colour from the
                // monitor's operator (red for MORE_THAN, green for LESS_THAN).
                MonitorStrategy.Scope.Price.strategyId -> {

                    itemView.findViewById<TextView>(R.id.strategy_tag_textView).text = itemView.context.getString(R.string.price_aims)
                    applyOperator(monitor.getOperator())

                }
                MonitorStrategy.Scope.ReachTarget.strategyId -> {

                    itemView.findViewById<TextView>(R.id.strategy_tag_textView).text = itemView.context.getString(R.string.ratio_aims)
                    applyOperator(monitor.getOperator())

                }
                MonitorStrategy.Scope.AvgLine.strategyId -> {

                    itemView.findViewById<TextView>(R.id.strategy_tag_textView).text = itemView.context.getString(R.string.ma_aims)
                    applyOperator(monitor.getOperator())

                }
                MonitorStrategy.Scope.Level.strategyId -> {

                    itemView.findViewById<TextView>(R.id.strategy_tag_textView).text = itemView.context.getString(R.string.latter_aims)
                    applyOperator(monitor.getOperator())

                }
                MonitorStrategy.Scope.Moving.strategyId -> {

                    itemView.findViewById<TextView>(R.id.strategy_tag_textView).text = itemView.context.getString(R.string.mobile_aims)
                    applyOperator(monitor.getOperator())

                }
                // From here on, each listed strategy uses a fixed yellow tag whatever its operator
                // is.
                MonitorStrategy.Scope.DealQuantity.strategyId -> {

                    itemView.findViewById<TextView>(R.id.strategy_tag_textView).text = itemView.context.getString(R.string.quantity_aims)
                    itemView.findViewById<TextView>(R.id.strategy_tag_textView).setBackgroundResource(R.drawable.background_yellow_957136_solid_4dp)

                }

                MonitorStrategy.Scope.BidPrice.strategyId -> {

                    itemView.findViewById<TextView>(R.id.strategy_tag_textView).text = itemView.context.getString(R.string.bid)
                    itemView.findViewById<TextView>(R.id.strategy_tag_textView).setBackgroundResource(R.drawable.background_yellow_957136_solid_4dp)

                }
                MonitorStrategy.Scope.AskPrice.strategyId -> {

                    itemView.findViewById<TextView>(R.id.strategy_tag_textView).text = itemView.context.getString(R.string.ask)
                    itemView.findViewById<TextView>(R.id.strategy_tag_textView).setBackgroundResource(R.drawable.background_yellow_957136_solid_4dp)

                }
                MonitorStrategy.Scope.TotalPrice.strategyId -> {

                    itemView.findViewById<TextView>(R.id.strategy_tag_textView).text = itemView.context.getString(R.string.total_pr)
                    itemView.findViewById<TextView>(R.id.strategy_tag_textView).setBackgroundResource(R.drawable.background_yellow_957136_solid_4dp)

                }

                MonitorStrategy.Scope.BreakHighestOrLowest.strategyId -> {

                    itemView.findViewById<TextView>(R.id.strategy_tag_textView).text = itemView.context.getString(R.string.break_high_low)
                    itemView.findViewById<TextView>(R.id.strategy_tag_textView).setBackgroundResource(R.drawable.background_yellow_957136_solid_4dp)

                }
                else -> {
                    // 籌碼
                    itemView.findViewById<TextView>(R.id.strategy_tag_textView).text = itemView.context.getString(R.string.chip)
                    // Any strategy id not matched above lands here and shows the blue chip tag.
                    itemView.findViewById<TextView>(R.id.strategy_tag_textView).setBackgroundResource(R.drawable.background_blue_365d7f_solid_4dp)

                }

            }

        }

    }

}
