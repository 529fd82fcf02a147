/*
 * Drives the group-editing list, where each row's EditGroupStatus picks its layout. Every state
 * change snapshots dataList with toList(), rewrites dataList in place, then diffs the snapshot
 * against it so only affected rows rebind. Holders receive this adapter as IEditGroup to call
 * startEdit, changeEdit and endEdit. onItemMoved handles each drag step, and onItemDragOut reports
 * the resulting docNo order through editCallback.
 */
package com.privovio.cunstomgroup.recyclerview.edit.group

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.privovio.cunstomgroup.page.edit.IUpdateGroup
import com.privovio.cunstomgroup.stylesetting.edit.EditCustomGroupGroupCellStyle

class EditGroupAdapter(
    private val dataList: MutableList<EditGroupEntry>,
    private val editCallback: IUpdateGroup,
    private val editGroupCellStyle: EditCustomGroupGroupCellStyle
) :
    RecyclerView.Adapter<EditGroupViewHolder>(),
    IEditGroup {

    companion object {
        private const val DEFAULT_GROUP_NAME = "自選股清單"
    }

    /**
     * The layout resource id doubles as the view type, so onCreateViewHolder inflates viewType
     * directly.
     */
    override fun getItemViewType(position: Int): Int = dataList[position].status.viewResource

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EditGroupViewHolder {
        return EditGroupViewHolder(
            LayoutInflater.from(parent.context).inflate(viewType, parent, false),
            editCallback,
            this
        )
    }

    override fun getItemCount(): Int = dataList.size

    override fun onBindViewHolder(holder: EditGroupViewHolder, position: Int) {
        holder.onBind(position, dataList[position], editGroupCellStyle)
    }

    fun onListChange(groupList: List<EditGroupEntry>) {
        // Kotlin evaluates arguments left to right, so toList() copies the old rows before clear()
        // and addAll() replace dataList's contents.
        DiffUtil.calculateDiff(
            EditGroupEntryDiffCallback(dataList.toList(), dataList.apply {
                clear()
            }.also {
                it.addAll(groupList)
            })
        ).dispatchUpdatesTo(this)
    }

    fun onItemDragOut() {
        editCallback.sortGroup(dataList.map { it.docNo })
    }

    fun onItemMoved(fromPosition: Int, toPosition: Int) {
        // Swaps the two entries rather than shifting the ones between them.
        val item = dataList[toPosition]
        dataList[toPosition] = dataList[fromPosition]
        dataList[fromPosition] = item
        notifyItemMoved(fromPosition, toPosition)
    }

    override fun startEdit(position: Int) {
        changeDataForEdit(position)
    }

    override fun changeEdit(position: Int) {
        changeDataForEdit(position)
    }

    /**
     * The chosen row becomes Editing and all others become Edit; both use the edit layout, so rows
     * change content but keep their view type.
     */
    private fun changeDataForEdit(position: Int) {
        DiffUtil.calculateDiff(
            EditGroupEntryDiffCallback(dataList.toList(), dataList.let {
                for (index in 0 until it.size) {
                    it[index] = if (index != position) {
                        dataList[index].copy(status = EditGroupStatus.Edit)
                    } else {
                        dataList[index].copy(status = EditGroupStatus.Editing)
                    }
                }
                it
            })
        ).dispatchUpdatesTo(this)
    }

    override fun endEdit(position: Int, name: String) {
        DiffUtil.calculateDiff(
            EditGroupEntryDiffCallback(dataList.toList(), dataList.let {
                for (index in 0 until it.size) {
                    it[index] = if (index == position) {
                        dataList[index].copy(name = name, status = EditGroupStatus.Normal)
                    } else {
                        dataList[index].copy(status = EditGroupStatus.Normal)
                    }
                }
                it
            })
        ).dispatchUpdatesTo(this)
    }

    fun onGroupAdd() {
        DiffUtil.calculateDiff(
            EditGroupEntryDiffCallback(dataList.toList(), dataList.let {
                for (index in 0 until it.size) {
                    it[index] = dataList[index].copy(status = EditGroupStatus.AddGroupOther)
                }
                // The new row's docNo is the current time truncated to Int; if it matches no
                // existing docNo, 3 old rows diff as 3 changes plus 1 insertion at index 3.
                it.add(EditGroupEntry(System.currentTimeMillis().toInt(), DEFAULT_GROUP_NAME, EditGroupStatus.AddingGroup))
                it
            })
        ).dispatchUpdatesTo(this)
    }

}
