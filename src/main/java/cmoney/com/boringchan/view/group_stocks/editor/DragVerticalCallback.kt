/*
 * Lets the user reorder rows only by dragging up or down. Each move swaps the two items in the
 * adapter straight away. When the drag is released, the adapter's current list of codes is pushed
 * to dragEndResult. Swiping is off, because zero swipe flags are passed, so onSwiped does nothing.
 */
package cmoney.com.boringchan.view.group_stocks.editor

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

class DragVerticalCallback(var adapter: TargetsEditorAdapter) :ItemTouchHelper.Callback(){
    //可移動項目
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        return makeMovementFlags(ItemTouchHelper.UP.or(ItemTouchHelper.DOWN), 0)
    }
    //移動事件，交換兩項位置並回傳true。
    override fun onMove(recyclerView: RecyclerView, holder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        adapter.swapItems(holder.adapterPosition,target.adapterPosition)
        return true
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        // This emits on every release, even when the row was dropped back where it started.
        adapter.dragEndResult.onNext(adapter.targets.map { it.code })
    }

    override fun onSwiped(holder: RecyclerView.ViewHolder, direction: Int) {
    }

}
