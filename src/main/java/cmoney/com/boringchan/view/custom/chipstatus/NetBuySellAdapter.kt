/*
 * Shows a list of stock symbols, one row per item, with the 1-day and 10-day net buy/sell of
 * investment trusts and foreign investors. The adapter sizes the list from datas and hands each
 * item to its view holder, whose bind first runs the base holder's binding. It then sets click
 * actions by table mode and fills the four figure text views. Row taps also read datas to pass the
 * whole list of codes along. Reassigning datas does not refresh the view, so the caller must also
 * notify the adapter.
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

class NetBuySellAdapter(
    val iStartDetail: IStartSymbolDetail,
    val iStartNewPage: IStartPageWithoutTab,
    val mainTableMode: Enums.MainTableMode? = null
) : RecyclerView.Adapter<NetBuySellAdapter.NetBuySellViewHolder>() {
    /**
     * Holds the rows to show, and is read both when binding and when a row is tapped; it starts
     * empty, so no rows appear until it is set.
     */
    var datas: List<BoringChanSymbol> = listOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NetBuySellViewHolder {
        return NetBuySellViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.listitem_netbuysell, parent, false), mainTableMode)
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    override fun onBindViewHolder(holder: NetBuySellViewHolder, position: Int) {
        holder.bind(datas[position])
    }

    /**
     * This is an inner class so its click listener can read the adapter's current datas.
     */
    inner class NetBuySellViewHolder(itemView: View, mainTableMode: Enums.MainTableMode?) : BaseChipStatusViewHolder(itemView, mainTableMode) {
        override fun bind(model: BoringChanSymbol) {
            super.bind(model)
            // This may be null; each figure below is then formatted and coloured from null.
            val status = model.data3750389
            // Group stock mode gives the status icon a monitor action; every other mode, including
            // a null mode, opens the chip status description instead.
            if(tableMode == Enums.MainTableMode.GROUP_STOCK){
                imgViewChipStatus?.setOnClickListener{
                    // The tag is read at tap time; an already monitored row switches to the
                    // monitor tab.
                    if(imgViewChipStatus?.tag == inMonitorTag){//跳去自選監控頁
                        MainFragment.changTab(MainFragment.Tab.MONITOR)
                    }else{//監控股票的頁面
                        iStartNewPage.start(MonitorEditorFragment.newInstance(model.code))
                        AnalyticService.enterMonitorEditor(AnalyticService.MonitorEditorPort.GROUP_STOCK)
                    }
                }
            }else{
                chipStatusLayout?.setOnClickListener {
                    iStartNewPage.start(ChooseStockDescriptionFragment.newInstance())
                    AnalyticService.checkChipStatusSummary()
                }
            }
            // Tapping the row opens the detail page with the codes of every row, in list order.
            // Because datas is read at tap time, those codes match the list as it stands then, not
            // as it was at bind.
            itemView.setOnClickListener{
                iStartDetail.startDetail(model.code,model.name,ArrayList(datas.map { it.code }))
                AnalyticService.enterStockDetail(model.code,AnalyticService.StockDetailPort.PICK_UP)
            }

            // Each figure is set and then coloured by the same value.
            itemView.findViewById<TextView>(R.id.investors_one_d_textView).text = MathUtils.getIntegerStringOrHyphen(status?.recent1DayInvestmentTrustNetBuySell,5)
            itemView.findViewById<TextView>(R.id.investors_one_d_textView).setColorBy(status?.recent1DayInvestmentTrustNetBuySell)
            itemView.findViewById<TextView>(R.id.investors_ten_d_textView).text = MathUtils.getIntegerStringOrHyphen(status?.recent10DayInvestmentTrustNetBuySell,5)
            itemView.findViewById<TextView>(R.id.investors_ten_d_textView).setColorBy(status?.recent10DayInvestmentTrustNetBuySell)
            itemView.findViewById<TextView>(R.id.foreign_near_one_d_textView).text = MathUtils.getIntegerStringOrHyphen(status?.recent1DayforeignInvestorsNetBuySell,5)
            itemView.findViewById<TextView>(R.id.foreign_near_one_d_textView).setColorBy(status?.recent1DayforeignInvestorsNetBuySell)
            itemView.findViewById<TextView>(R.id.foreign_near_ten_d_textView).text = MathUtils.getIntegerStringOrHyphen(status?.recent10DayforeignInvestorsNetBuySell,5)
            itemView.findViewById<TextView>(R.id.foreign_near_ten_d_textView).setColorBy(status?.recent10DayforeignInvestorsNetBuySell)
        }
    }
}
