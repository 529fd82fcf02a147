/*
 * Adapts a mutable list of symbols into rows that each have a delete button and a drag handle.
 * Delete taps go to deleteClickSubject. Dragging runs through the ItemTouchHelper built in
 * attachRecycleView and reorders targets in place through swapItems. attachRecycleView must run
 * before any drag can start, because itemTouchHelper stays null until then.
 */
package cmoney.com.boringchan.view.group_stocks.editor

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.ImageButton

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import cmoney.com.boringchan.R
import cmoney.com.boringchan.model.BoringChanSymbol

import io.reactivex.subjects.BehaviorSubject

class TargetsEditorAdapter : RecyclerView.Adapter<TargetEditorViewHolder>() {

    var targets: MutableList<BoringChanSymbol> = mutableListOf()
    /**
     * A BehaviorSubject replays the most recent symbol to each new subscriber, so a subscriber
     * that joins late still gets the last delete tap.
     */
    val deleteClickSubject = BehaviorSubject.create<BoringChanSymbol>()
    val dragEndResult = BehaviorSubject.create<List<String>>()

    private var itemTouchHelper: ItemTouchHelper? = null

    fun attachRecycleView(recyclerView: RecyclerView) {
        val callback: DragVerticalCallback = DragVerticalCallback(this)
        val helper = ItemTouchHelper(callback)
        helper.attachToRecyclerView(recyclerView)
        itemTouchHelper = helper
    }

    // Moves the item by swapping it one step at a time toward toPosition
    fun swapItems(fromPosition: Int, toPosition: Int) {
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                // set returns the value it replaces, so this one line swaps entries i and i+1.
                // Moving 0 to 2 in [A,B,C] gives [B,A,C] and then [B,C,A].
                targets[i] = targets.set(i + 1, targets[i])
            }
        } else {
            // Stopping at toPosition + 1 makes the last swap pair toPosition+1 with toPosition.
            // Moving 2 to 0 turns [A,B,C] into [A,C,B] and then [C,A,B].
            for(i in fromPosition downTo  toPosition +1){
                targets[i] = targets.set(i - 1, targets[i])
            }
        }
        notifyItemMoved(fromPosition, toPosition)
    }

    override fun getItemCount(): Int {
        return targets.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TargetEditorViewHolder {
        return TargetEditorViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.listitem_target_editor,parent,false))
    }

    override fun onBindViewHolder(holder: TargetEditorViewHolder, position: Int) {
        holder.setView(targets[position])
        holder.view.findViewById<ImageButton>(R.id.imageButton_delete).setOnClickListener {
            // This reads the holder's current adapter position when clicked, so a row that moved
            // without being rebound still emits its own symbol.
            val currentPosition = holder.adapterPosition
            if (currentPosition != RecyclerView.NO_POSITION) {
                deleteClickSubject.onNext(targets[currentPosition])
            }
        }
        // Returning true consumes every touch on the handle, and a drag starts on the first
        // finger-down rather than after a long press.
        holder.view.findViewById<ImageButton>(R.id.imageButton_end).setOnTouchListener { v, event ->
            if(event.actionMasked == MotionEvent.ACTION_DOWN){
                itemTouchHelper?.startDrag(holder)
            }
            true
        }
    }
}
