/*
 * Base adapter that shows a subset of ICustomGroupContent items in a RecyclerView. allData is
 * indexed by key for lookups, while displayList supplies both the row count and the item each row
 * binds. Subclasses define how update batches of T2, recovered snapshots, key-list changes and
 * sorts reshape the shown rows. Each of those methods returns a DiffUtil.DiffResult describing the
 * change.
 */
package com.privovio.cunstomgroup.recyclerview.customgroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.privovio.cunstomgroup.model.datasource.IContentUpdate
import com.privovio.cunstomgroup.model.datasource.ICustomGroupContent

import java.util.Comparator

abstract class DataDisplayAdapter<T1 : ICustomGroupContent, T2 : IContentUpdate>(
    allData: List<T1>,
    protected val displayList: List<T1>,
    val displayKeyList: List<String>
) : RecyclerView.Adapter<DataDisplayViewHolder<T1>>() {

    /**
     * Keyed by each item's key; when keys repeat, the last item in allData wins.
     */
    protected val allDataMap = allData.associateBy { it.key }

    abstract fun onReceiveNewData(dataCollection: List<T2>): DiffUtil.DiffResult

    abstract fun onReceiveRecoverData(dataCollection: List<T1>): DiffUtil.DiffResult

    abstract fun onReceiveNewData(
        dataCollection: List<T2>,
        comparator: Comparator<T1>
    ): DiffUtil.DiffResult

    abstract fun onReceiveRecoverData(
        dataCollection: List<T1>,
        comparator: Comparator<T1>
    ): DiffUtil.DiffResult

    abstract fun onStockListChange(stockList: List<String>)

    abstract fun sortWithDefault(keyList: List<String>): DiffUtil.DiffResult

    abstract fun sortWithComparator(comparator: Comparator<T1>): DiffUtil.DiffResult

    abstract fun getContentDefault(key: String): T1

    override fun onBindViewHolder(holder: DataDisplayViewHolder<T1>, position: Int) {
        holder.onBind(displayList[position], position)
    }

    override fun getItemCount() = displayList.size

}
