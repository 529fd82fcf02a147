/*
 * Recycler adapter for the add-entry choices: it inflates layout_add_stock_choose_holder for each
 * row and binds each AddEntryChoose with one shared CheckCellStyle. selectedList is public and the
 * view holders change its items' isSelected flags, so the caller can read the final choices from
 * it.
 */
package com.privovio.cunstomgroup.recyclerview.adddialog

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.privovio.cunstomgroup.R
import com.privovio.cunstomgroup.stylesetting.adddialog.CheckCellStyle

class AddEntryAdapter(
    val selectedList: List<AddEntryChoose>,
    private val cellStyle: CheckCellStyle
) : RecyclerView.Adapter<AddEntryViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddEntryViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_add_stock_choose_holder, parent, false)
        return AddEntryViewHolder(view)
    }

    override fun getItemCount(): Int {
        return selectedList.size
    }

    override fun onBindViewHolder(holder: AddEntryViewHolder, position: Int) {
        holder.onBind(position, selectedList[position], cellStyle)
    }
}
