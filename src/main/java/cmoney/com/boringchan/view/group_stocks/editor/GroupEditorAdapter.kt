/*
 * Shows the custom target groups, each row with its docName and delete and edit buttons. A click
 * sends that row's CustomTargets on subjectDeleteItem or subjectEditNameItem, for subscribers to
 * handle. Assigning data does not redraw the list by itself, so callers must notify the adapter
 * after changing it.
 */
package cmoney.com.boringchan.view.group_stocks.editor

import android.liqi.com.library.cmoney.client.model.CustomTargets
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cmoney.com.boringchan.R

import io.reactivex.subjects.PublishSubject

class GroupEditorAdapter:RecyclerView.Adapter<GroupEditorAdapter.TargetViewHolder>() {

    var data: List<CustomTargets> = ArrayList()

    inner class TargetViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindData(customTarget: CustomTargets) {
            itemView.findViewById<ImageButton>(R.id.imageButton_end).apply {
                // The end button doubles as the edit-name button, which is why onBindViewHolder
                // wires it to subjectEditNameItem.
                setImageResource(R.drawable.btn_edit)
            }
            itemView.findViewById<TextView>(R.id.title_textView).apply {
                text = customTarget.docName
            }
        }
    }


    /**
     * 刪除自選股群組的點擊監聽
     */
    val subjectDeleteItem: PublishSubject<CustomTargets> = PublishSubject.create()

    /**
     * 編輯自選股群組名字的點擊監聽
     */
    val subjectEditNameItem: PublishSubject<CustomTargets> = PublishSubject.create()

    /**
     * 產生ViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TargetViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.listitem_target_editor, parent, false)
        return TargetViewHolder(view)
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: TargetViewHolder, position: Int) {
        // This is read fresh on each bind, and both listeners are replaced each time. A recycled
        // row therefore emits the item it now shows, not the one it showed before.
        val data = data[position]

        holder.bindData(data)
        holder.itemView.run {
            findViewById<ImageButton>(R.id.imageButton_delete)
                .setOnClickListener {
                    subjectDeleteItem.onNext(data)
                }

            findViewById<ImageButton>(R.id.imageButton_end)
                .setOnClickListener {
                    subjectEditNameItem.onNext(data)
                }
        }
    }
}
