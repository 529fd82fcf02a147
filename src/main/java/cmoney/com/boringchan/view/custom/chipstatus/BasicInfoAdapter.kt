/*
 * Lists symbols with basic-info columns, reusing the base chip-status binding and adding click
 * handling plus four formatted figures per row. The adapter keeps the rows in datas and passes its
 * mode to each holder. onBindViewHolder picks the row by position, and bind does the rest. A row
 * click opens symbol detail with every code in datas. In GROUP_STOCK mode the chip-status icon
 * switches tabs or opens the monitor editor, chosen by the icon's tag. In other modes the
 * chip-status layout opens the chip-status description. Navigation from the row, the monitor
 * editor or the description also logs an analytics event.
 */
package cmoney.com.boringchan.view.custom.chipstatus

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cmoney.com.boringchan.R
import cmoney.com.boringchan.model.BoringChanSymbol
import cmoney.com.boringchan.utility.IStartPageWithoutTab
import cmoney.com.boringchan.utility.MathUtils
import cmoney.com.boringchan.utils.Enums
import cmoney.com.boringchan.utils.IStartSymbolDetail
import cmoney.com.boringchan.service.AnalyticService
import cmoney.com.boringchan.view.MainFragment
import cmoney.com.boringchan.view.monitor.MonitorEditorFragment
import cmoney.com.boringchan.view.other.ChooseStockDescriptionFragment

class BasicInfoAdapter(
    val iStartDetail: IStartSymbolDetail,
    val iStartNewPage: IStartPageWithoutTab,
    val mainTableMode: Enums.MainTableMode? = null
) :
    RecyclerView.Adapter<BasicInfoAdapter.BasicViewHolder>() {

    /**
     * Read both when binding and when a row is clicked, so the detail page gets the list held at
     * click time.
     */
    var datas: List<BoringChanSymbol> = listOf()

    /**
     * Inner, so the listeners set in bind can reach the adapter's callbacks and datas.
     */
    @SuppressLint("NonConstantResourceId", "CheckResult")
    inner class BasicViewHolder(itemView: View, mainTableMode: Enums.MainTableMode?) :
        BaseChipStatusViewHolder(itemView, mainTableMode) {
        override fun bind(model: BoringChanSymbol) {
            super.bind(model)
            val data = model.data3750389

            // Listeners are set again on each bind so they capture the current model; GROUP_STOCK
            // sets one only on the icon, other modes only on the chip-status layout.
            when (tableMode) {
                Enums.MainTableMode.GROUP_STOCK -> {
                    imgViewChipStatus?.setOnClickListener {
                        // The tag is read at click time, not at bind time, so a monitor-state
                        // change after binding is respected. A monitored row switches to the
                        // monitor tab.
                        if (imgViewChipStatus?.tag == inMonitorTag) {
                            MainFragment.changTab(MainFragment.Tab.MONITOR)
                        } else {
                            iStartNewPage.start(MonitorEditorFragment.newInstance(model.code))
                            AnalyticService.enterMonitorEditor(AnalyticService.MonitorEditorPort.GROUP_STOCK)
                        }
                    }
                }
                else -> {
                    chipStatusLayout?.setOnClickListener {
                        iStartNewPage.start(ChooseStockDescriptionFragment.newInstance())
                        AnalyticService.checkChipStatusSummary()
                    }
                }
            }

            // Codes are copied into a new ArrayList in datas order, so datas of A, B, C gives [A,
            // B, C] whichever row was tapped.
            itemView.setOnClickListener {
                iStartDetail.startDetail(
                    model.code,
                    model.name,
                    ArrayList(datas.map { symbol -> symbol.code })
                )
                AnalyticService.enterStockDetail(
                    model.code,
                    AnalyticService.StockDetailPort.PICK_UP
                )
            }

            // These views are looked up on every bind and used without a null check, so the layout
            // must hold each id; data itself may be null and is passed on as null.
            itemView.findViewById<TextView>(R.id.pe_ratio_textView).text =
                MathUtils.getFloatStringOrHyphen(
                    data?.recent4SeasonPERatio,
                    integerDigit = 4,
                    decimalDigit = 2
                )
            itemView.findViewById<TextView>(R.id.month_revenue_textView).apply {
                text =
                    MathUtils.getFloatStringOrHyphen(data?.monthIncomesYoY, integerDigit = 5, decimalDigit = 2)
                // Only the two year-over-year revenue figures are tinted by sign; P/E and share
                // capital keep the layout's text color.
                setColorBy(data?.monthIncomesYoY)
            }
            itemView.findViewById<TextView>(R.id.total_month_revenue_textView).apply {
                text =
                    MathUtils.getFloatStringOrHyphen(
                        data?.monthIncomesYoYAccumulation,
                        integerDigit = 5,
                        decimalDigit = 2
                    )
                setColorBy(data?.monthIncomesYoYAccumulation)
            }
            itemView.findViewById<TextView>(R.id.share_capital_textView).text =
                MathUtils.getFloatStringOrHyphen(
                    data?.shareCapitalIn100M,
                    integerDigit = 4,
                    decimalDigit = 2
                )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BasicViewHolder {
        return BasicViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.listitem_basic_info, parent, false), mainTableMode
        )
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    override fun onBindViewHolder(holder: BasicViewHolder, position: Int) {
        // The position indexes straight into datas, which getItemCount also sizes from.
        holder.bind(datas[position])
    }
}
