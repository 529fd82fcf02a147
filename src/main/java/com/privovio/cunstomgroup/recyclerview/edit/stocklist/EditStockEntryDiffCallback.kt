/*
 * DiffUtil callback comparing two EditStockEntry lists: rows match by key, and they count as
 * unchanged only when equals holds.
 */
package com.privovio.cunstomgroup.recyclerview.edit.stocklist

import androidx.recyclerview.widget.DiffUtil

/**
 * A stock is the same row when its key is; a new name is a change of that row.
 */
internal class EditStockEntryDiffCallback(
    private val oldList: List<EditStockEntry>,
    private val newList: List<EditStockEntry>
) : DiffUtil.Callback() {

    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        oldList[oldItemPosition].key == newList[newItemPosition].key

    /**
     * So a row that keeps its key but fails equals is redrawn in place, not removed and inserted
     * again.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        oldList[oldItemPosition] == newList[newItemPosition]
}
