/*
 * Binds one stock row of the edit list. It colours the key, the name, the background and two icons
 * from the style's colour resources, and wires three touch areas to the IUpdateStockList callback
 * for delete, transfer and starting a drag.
 */
package com.privovio.cunstomgroup.recyclerview.edit.stocklist

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.privovio.cunstomgroup.R
import com.privovio.cunstomgroup.page.edit.IUpdateStockList
import com.privovio.cunstomgroup.stylesetting.edit.EditCustomGroupStockCellStyle

internal class EditStockListViewHolder(view:View,private val editStockCallback:IUpdateStockList,private val cellStyle: EditCustomGroupStockCellStyle) : RecyclerView.ViewHolder(view) {

    fun onBind(position:Int,entry:EditStockEntry,docNo:Int) {
        // The style holds colour resource IDs, which are resolved against the row's context on
        // each bind.
        val textColor = ContextCompat.getColor(itemView.context,cellStyle.stockTextColor)

        itemView.findViewById<TextView>(R.id.stock_key_textView).apply {
            setTextColor(textColor)
            text = entry.key
        }
        itemView.findViewById<TextView>(R.id.stock_name_textView).apply {
            setTextColor(textColor)
            text = entry.name
        }
        itemView.setBackgroundColor(
            ContextCompat.getColor(itemView.context,cellStyle.backgroundColor)
        )
        itemView.findViewById<ImageView>(R.id.move_imageView).apply {
            imageTintList = ColorStateList.valueOf(
                ContextCompat.getColor(itemView.context,cellStyle.sortButtonColor)
            )
        }
        // Listeners are set again on every bind, so a recycled row acts on the entry it currently
        // shows; only delete carries docNo, while transfer receives just the key and name.
        itemView.findViewById<View>(R.id.delete_touch_view).setOnClickListener {
            editStockCallback.showDeleteDialog(docNo,entry.key,entry.name)
        }
        itemView.findViewById<ImageView>(R.id.transfer_imageView).apply {
            imageTintList = ColorStateList.valueOf(ContextCompat.getColor(itemView.context,cellStyle.transferIconColor))
        }
        itemView.findViewById<View>(R.id.transfer_touch_view).setOnClickListener {
            editStockCallback.showTransferDialog(entry.key,entry.name)
        }
        // Returning true consumes the long press, so the touch area treats the event as handled
        // once the drag is requested.
        itemView.findViewById<View>(R.id.move_touch_view).setOnLongClickListener {
            editStockCallback.startDrag(this)
            true
        }
    }
}
