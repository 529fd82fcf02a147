/*
 * ItemTouchHelper callback for the group list. onMove hands each step's positions to
 * EditGroupAdapter, onSelectedChanged tints the row when a drag starts, and clearView restores the
 * row's background and tells the adapter the drag ended.
 */
package com.privovio.cunstomgroup.recyclerview.edit.group

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.privovio.cunstomgroup.stylesetting.edit.EditCustomGroupGroupCellStyle

/**
 * Reorders the groups by dragging: each step swaps the rows in the adapter, and the new order is
 * sent once the row is dropped. The dragged row shows the style's sorting background.
 * Drags start from the row's move handle (ItemTouchHelper.startDrag), not by a long press.
 */
class EditGroupItemTouchHelperCallback(
    dragDirs: Int,
    swipeDirs: Int,
    private val adapter: EditGroupAdapter,
    private val cellStyle: EditCustomGroupGroupCellStyle
) : ItemTouchHelper.SimpleCallback(dragDirs, swipeDirs) {

    override fun isLongPressDragEnabled() = false

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        adapter.onItemMoved(viewHolder.adapterPosition, target.adapterPosition)
        // Returning true tells ItemTouchHelper the move happened, so the drag carries on from the
        // target's position.
        return true
    }

    /**
     * Swipes do nothing; only dragging changes the list.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        // Only the start of a drag tints the row; at the end viewHolder is null, and clearView
        // restores the colour.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            viewHolder?.itemView?.let { it.setBackgroundColor(ContextCompat.getColor(it.context, cellStyle.sortingBackgroundColor)) }
        }
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        // This runs once per drop, so the adapter gets onItemDragOut once rather than once per
        // step.
        viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(recyclerView.context, cellStyle.backgroundColor))
        adapter.onItemDragOut()
    }
}
