/*
 * Header-style counterpart of DataDisplayAdapter for ICustomGroupHeadContent: allData is indexed
 * by key, and displayList drives row count and binding. Subclasses react to shown-key changes,
 * key-to-name pair maps and recovered data without returning diffs.
 */
package com.privovio.cunstomgroup.recyclerview.customgroup

import androidx.recyclerview.widget.RecyclerView

import com.privovio.cunstomgroup.model.datasource.ICustomGroupHeadContent

import kotlin.Pair

abstract class DataKeyDisplayAdapter<T : ICustomGroupHeadContent>(allData: List<T>, private val displayList: List<T>) :
    RecyclerView.Adapter<DataKeyDisplayViewHolder<T>>() {

    protected val allDataMap = allData.associateBy { it.key }

    abstract fun onShowKeysChange(keyList: List<String>)

    abstract fun onReceiveKeyNameMap(map: Map<String, Pair<String, String>>)

    abstract fun onReceiveRecoverData(dataCollection: List<T>)

    abstract fun getContentDefault(key: String): T

    override fun onBindViewHolder(holder: DataKeyDisplayViewHolder<T>, position: Int) {
        // The argument order here is position first, then item, unlike DataDisplayViewHolder.
        holder.onBind(position, displayList[position])
    }

    override fun getItemCount() = displayList.size

}
