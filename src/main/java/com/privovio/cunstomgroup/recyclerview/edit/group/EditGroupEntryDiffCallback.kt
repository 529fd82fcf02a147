/*
 * Compares EditGroupEntry lists for DiffUtil. Rows match by docNo, while contents match only when
 * name and status are also equal, through data-class equality.
 */
package com.privovio.cunstomgroup.recyclerview.edit.group

import androidx.recyclerview.widget.DiffUtil

class EditGroupEntryDiffCallback(
    private val oldList: List<EditGroupEntry>,
    private val newList: List<EditGroupEntry>
) :
    DiffUtil.Callback() {

    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].docNo == newList[newItemPosition].docNo
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition] == newList[newItemPosition]
    }

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        // Any non-null payload makes changed rows dispatch with a payload; the adapter overrides
        // only the two-argument onBindViewHolder, so they still rebind fully.
        return 0
    }
}
