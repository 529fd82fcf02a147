/*
 * Backs a reorderable, editable stock list for one group, identified by docNo. The adapter owns a
 * mutable list of entries and refreshes it through DiffUtil when the whole list changes or when
 * stock names change. While the user drags, it swaps entries. Each row's view holder sends delete,
 * transfer and drag requests to the IUpdateStockList callback, and once dragging ends the adapter
 * sends the group's new key order back through that same callback.
 */
package com.privovio.cunstomgroup.recyclerview.edit.stocklist

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.privovio.cunstomgroup.R
import com.privovio.cunstomgroup.page.edit.IUpdateStockList
import com.privovio.cunstomgroup.stylesetting.edit.EditCustomGroupStockCellStyle

internal class EditStockListAdapter(
    private val docNo: Int,
    private val dataList: MutableList<EditStockEntry>,
    private val editStockListCallback: IUpdateStockList,
    private val editStockCellStyle: EditCustomGroupStockCellStyle
) : RecyclerView.Adapter<EditStockListViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EditStockListViewHolder {
        return EditStockListViewHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_edit_stocklist_holder, parent, false)
        ,editStockListCallback,editStockCellStyle)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: EditStockListViewHolder, position: Int) {
        holder.onBind(position,dataList[position], docNo)
    }

    /**
     * 股票清單變動
     */
    fun onListChange(stockList:List<EditStockEntry>){
        // The old contents are copied before dataList is cleared; without this copy the diff would
        // compare the list with itself and dispatch no changes.
        val oldList = dataList.map { it.copy() }
        dataList.clear()
        dataList.addAll(stockList)
        val diffUtil = DiffUtil.calculateDiff(EditStockEntryDiffCallback(oldList,dataList))
        diffUtil.dispatchUpdatesTo(this)
    }

    /**
     * 股票keyNameMap改變，重新計算股票名稱
     */
    fun onKeyNameMapGet(keyNameMap:Map<String,Pair<String, String>>){
        val oldList = arrayListOf<EditStockEntry>().apply {
            dataList.forEach { dataEntry ->
                add(dataEntry)
            }
        }
        // An entry whose key is missing from keyNameMap keeps its name; otherwise the Pair's
        // second value replaces it, so key "2330" mapped to a pair whose second is "X" yields a
        // copy named "X".
        val newList = arrayListOf<EditStockEntry>().apply {
            dataList.forEach {dataEntry->
                val name = keyNameMap[dataEntry.key]?.second
                if(name == null){
                    add(dataEntry)
                }else{
                    add(
                        dataEntry.copy(name = name)
                    )
                }
            }
        }

        dataList.clear()
        dataList.addAll(newList)
        val diffUtil = DiffUtil.calculateDiff(EditStockEntryDiffCallback(oldList,dataList))
        diffUtil.dispatchUpdatesTo(this)
    }

    /**
     * item移動
     */
    fun onItemMoved(fromPosition:Int,toPosition:Int){
        // Swaps the two positions rather than shifting the range between them; when a drag steps
        // one row at a time, as from 3 to 4, a swap and a move give the same order.
        val fromEntry = dataList[toPosition]
        dataList[toPosition] = dataList[fromPosition]
        dataList[fromPosition] = fromEntry
        notifyItemMoved(fromPosition,toPosition)
    }

    /**
     * item長按拖移完畢
     */
    fun onItemDragOut(){
        editStockListCallback.sortStockInGroup(docNo, dataList.map { it.key })
    }
}
