/*
 * Shows a list of TransferEntryChoose rows, each with a switch. Each bound row gets its own
 * TransferSwitchListener that knows its position. When a selectable row is switched, the listener
 * writes the new state into that entry. It then turns off the row switched before it and asks
 * RecyclerView to rebind that row.
 */
package com.privovio.cunstomgroup.recyclerview.transgerdialog

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import com.privovio.cunstomgroup.R
import com.privovio.cunstomgroup.stylesetting.transferdialog.TransferCellStyle

class TransferEntryAdapter(
    val selectedList: List<TransferEntryChoose>,
    private val cellStyle: TransferCellStyle
) :
    RecyclerView.Adapter<TransferEntryViewHolder>() {
    /**
     * Position of the row last switched by the user, or -1 before any switch. It is updated even
     * when the switch is turned off.
     */
    private var nowSelectedPosition: Int = -1

    inner class TransferSwitchListener(private val position: Int) :
        CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            // Read before it is overwritten so the earlier row can be cleared. For example,
            // switching row 5 while this is 2 turns row 2 off and rebinds it.
            val privious = nowSelectedPosition
            val positionSelected = selectedList[position]
            if (!positionSelected.canSelect) {
                return
            } else {
                positionSelected.isSelected = isChecked
                nowSelectedPosition = position

                // There is nothing to clear if no row was switched before, or if the same row was
                // toggled again.
                when (privious) {
                    -1 -> return
                    position -> return
                }

                val priviousSelected = selectedList[privious]
                if (priviousSelected.canSelect) {
                    priviousSelected.isSelected = false
                    // The rebind runs onBind, which detaches listeners before setting isChecked,
                    // so it does not re-enter this listener.
                    notifyItemChanged(privious)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TransferEntryViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_transfer_stock_choose_holder, parent, false)
        return TransferEntryViewHolder(view)
    }

    override fun getItemCount(): Int {
        return selectedList.size
    }

    override fun onBindViewHolder(holder: TransferEntryViewHolder, position: Int) {
        // Each bind gets a new listener tied to this position.
        holder.onBind(
            position,
            selectedList[position],
            TransferSwitchListener(position),
            cellStyle
        )
    }


}
