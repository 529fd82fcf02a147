/*
 * Shows a list of BoringChanSymbol items as rows in a RecyclerView. Each row shows five recent SCR
 * values and opens pages through the two injected interfaces. The adapter reads the public datas
 * list for its row count and for binding. ViewHolder builds on BaseChipStatusViewHolder: bind
 * first runs the base bind, then wires the click listeners for the current tableMode, then fills
 * the SCR text views. The holder's disposables are cleared when a row is recycled.
 */
package cmoney.com.boringchan.view.custom.chipstatus

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cmoney.com.boringchan.R
import cmoney.com.boringchan.model.BoringChanSymbol
import cmoney.com.boringchan.service.AnalyticService
import cmoney.com.boringchan.utility.IStartPageWithoutTab
import cmoney.com.boringchan.utility.MathUtils
import cmoney.com.boringchan.utils.Enums
import cmoney.com.boringchan.utils.IStartSymbolDetail
import cmoney.com.boringchan.view.MainFragment
import cmoney.com.boringchan.view.monitor.MonitorEditorFragment
import cmoney.com.boringchan.view.other.ChooseStockDescriptionFragment

/**
 * tableMode defaults to null, and any value other than GROUP_STOCK takes the chipStatusLayout
 * branch in bind, which opens the description page.
 */
class ChipFocusAdapter(val iStartDetail: IStartSymbolDetail, val iStartNewPage: IStartPageWithoutTab, private val tableMode: Enums.MainTableMode? = null) : RecyclerView.Adapter<ChipFocusAdapter.ViewHolder>(){

    /**
     * datas is a plain var with no setter, so assigning a new list does not notify the adapter by
     * itself.
     */
    var datas: List<BoringChanSymbol> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val contentView =
            LayoutInflater.from(parent.context).inflate(R.layout.listitem_chip_focus, parent, false)
        return ViewHolder(contentView, tableMode)
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(datas[position])
    }

    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)
        // Empties this holder's disposables before the view is reused for another position.
        holder.disposables.clear()
    }

    inner class ViewHolder(itemView: View, tableMode: Enums.MainTableMode?) : BaseChipStatusViewHolder(itemView, tableMode) {
        override fun bind(model: BoringChanSymbol) {
            // The base bind runs first, so the base-class views and state are set before listeners
            // are attached.
            super.bind(model)
            if (tableMode == Enums.MainTableMode.GROUP_STOCK) {
                // Listeners are set again on every bind, so each closure captures the model
                // currently shown rather than one from an earlier binding.
                imgViewChipStatus?.setOnClickListener {
                    // The tag is read when the click happens, so the branch follows the view's
                    // state at that moment, not at bind time.
                    if (imgViewChipStatus?.tag == inMonitorTag) {
                        MainFragment.changTab(MainFragment.Tab.MONITOR)
                    } else {
                        iStartNewPage.start(MonitorEditorFragment.newInstance(model.code))
                        AnalyticService.enterMonitorEditor(AnalyticService.MonitorEditorPort.GROUP_STOCK)
                    }
                }
            } else {
                chipStatusLayout?.setOnClickListener {
                    iStartNewPage.start(ChooseStockDescriptionFragment.newInstance())
                    AnalyticService.checkChipStatusSummary()
                }
            }
            itemView.setOnClickListener {
                // The codes of every item in datas, in list order, are copied into a new ArrayList
                // and passed along with the tapped symbol's code and name.
                iStartDetail.startDetail(
                    model.code,
                    model.name,
                    ArrayList(datas.map { it.code })
                )
                // 進入個股首頁
                AnalyticService.enterStockDetail(model.code, AnalyticService.StockDetailPort.PICK_UP)
            }

            // data3750389 may be null; each field below is read with ?., so null is passed to both
            // the formatter and setColorBy.
            val data3750389 = model.data3750389
            // 最近1日 SCR
            itemView.findViewById<TextView>(R.id.near_one_day_textView).apply {
                // Each of the five windows (1, 5, 10, 20, 60 days) follows the same pattern:
                // format the value with 2 as the second argument, then colour the view by the same
                // value.
                text =
                    MathUtils.getFloatStringOrHyphen(
                        data3750389?.recent1DaySCR,
                        2
                    )
                setColorBy(data3750389?.recent1DaySCR)
            }
            // 最近5日
            itemView.findViewById<TextView>(R.id.near_five_day_textView).apply {
                text =
                    MathUtils.getFloatStringOrHyphen(
                        data3750389?.recent5DaySCR,
                        2
                    )
                setColorBy(data3750389?.recent5DaySCR)
            }
            // 最近10日
            itemView.findViewById<TextView>(R.id.near_ten_day_textView).apply {
                text =
                    MathUtils.getFloatStringOrHyphen(
                        data3750389?.recent10DaySCR,
                        2
                    )
                setColorBy(data3750389?.recent10DaySCR)
            }
            // 最近20日
            itemView.findViewById<TextView>(R.id.near_twenty_day_textView).apply {
                text =
                    MathUtils.getFloatStringOrHyphen(
                        data3750389?.recent20DaySCR,
                        2
                    )
                setColorBy(data3750389?.recent20DaySCR)
            }
            // 最近60日
            itemView.findViewById<TextView>(R.id.near_sixty_day_textView).apply {
                text =
                    MathUtils.getFloatStringOrHyphen(
                        data3750389?.recent60DaySCR,
                        2
                    )
                setColorBy(data3750389?.recent60DaySCR)
            }
        }
    }
}
