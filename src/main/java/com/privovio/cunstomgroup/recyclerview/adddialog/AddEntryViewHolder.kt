/*
 * Binds one add-entry row, made of a group name, a Switch and an info label, with colors and icons
 * from CheckCellStyle. For a selectable entry, tapping the row flips the switch, and the switch
 * writes its new state back into the AddEntryChoose. Otherwise the switch is disabled, and the
 * name and info label take the disabled color.
 */
package com.privovio.cunstomgroup.recyclerview.adddialog

import android.graphics.drawable.StateListDrawable
import android.view.View
import android.widget.Switch
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.privovio.cunstomgroup.R
import com.privovio.cunstomgroup.stylesetting.adddialog.CheckCellStyle

class AddEntryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    fun onBind(position: Int, data: AddEntryChoose, cellStyle: CheckCellStyle) {
        // Rows are recycled, so the old listeners must be removed before isChecked is assigned
        // below. Otherwise they would write into the previous row's AddEntryChoose.
        itemView.setOnClickListener(null)
        itemView.findViewById<Switch>(R.id.choose_check_switch).setOnCheckedChangeListener(null)

        itemView.setBackgroundColor(
            ContextCompat.getColor(
            itemView.context, cellStyle.backgroundColor)
        )
        setSwitchBackground(cellStyle)

        val textView = itemView.findViewById<TextView>(R.id.customgroup_name_textView)
        textView.text = data.groupName
        //判斷是否可以添加
        if (data.canSelect) {
            itemView.findViewById<Switch>(R.id.choose_check_switch).setOnCheckedChangeListener { _, isChecked ->
                data.isSelected = isChecked
            }
            // The row click only toggles the switch; the switch listener then updates
            // data.isSelected.
            itemView.setOnClickListener {
                itemView.findViewById<Switch>(R.id.choose_check_switch).apply {
                    isChecked = isChecked.not()
                }
            }
            itemView.findViewById<Switch>(R.id.choose_check_switch).isEnabled = true
            // This runs after the listener is attached, so any change here also writes
            // data.isSelected, which gets back the same value.
            itemView.findViewById<Switch>(R.id.choose_check_switch).isChecked = data.isSelected
            itemView.findViewById<TextView>(R.id.customgroup_name_textView).setTextColor(
                ContextCompat.getColor(itemView.context, cellStyle.groupNameTextColor))
            itemView.findViewById<TextView>(R.id.has_in_group_info_textView).visibility =
                View.GONE
        } else {
            itemView.findViewById<Switch>(R.id.choose_check_switch).isEnabled = false
            val disableColor = ContextCompat.getColor(itemView.context,
                cellStyle.hasInGroupInfoTextColor
            )
            itemView.findViewById<TextView>(R.id.customgroup_name_textView)
                .setTextColor(disableColor)
            itemView.findViewById<TextView>(R.id.has_in_group_info_textView).apply {
                setTextColor(disableColor)
                visibility = View.VISIBLE
            }
        }
    }

    /**
     * StateListDrawable uses the first entry that matches, so the order matters. A checked switch
     * gets choosingIcon whether enabled or not. An unchecked, disabled switch gets hasCheckedIcon,
     * and an unchecked, enabled one gets unChooseIcon.
     */
    private fun setSwitchBackground(cellStyle: CheckCellStyle) {
        val checkDrawable =
            ContextCompat.getDrawable(itemView.context, cellStyle.hasCheckedIcon)
        val chooseCheckedDrawable =
            ContextCompat.getDrawable(itemView.context, cellStyle.choosingIcon)
        val unCheckedDrawable =
            ContextCompat.getDrawable(itemView.context, cellStyle.unChooseIcon)

        val stateListDrawable = StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_checked), chooseCheckedDrawable)
            addState(intArrayOf(-android.R.attr.state_enabled), checkDrawable)
            addState(intArrayOf(android.R.attr.state_enabled), unCheckedDrawable)
        }
        itemView.findViewById<Switch>(R.id.choose_check_switch).background = stateListDrawable
    }
}
