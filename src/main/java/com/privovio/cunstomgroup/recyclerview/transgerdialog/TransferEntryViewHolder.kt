/*
 * Binds one TransferEntryChoose to a row made of a name text, a switch and an info line, with
 * colours and icons taken from a TransferCellStyle. onBind first detaches old listeners. A
 * selectable row then gets an enabled switch with the adapter's listener, and tapping the row
 * toggles it. Otherwise the switch is disabled and unchecked, and an info text explains why.
 * setSwitchBackground makes the switch icon follow its checked and enabled states.
 */
package com.privovio.cunstomgroup.recyclerview.transgerdialog

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.privovio.cunstomgroup.R
import com.privovio.cunstomgroup.stylesetting.transferdialog.TransferCellStyle

class TransferEntryViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    @SuppressLint("ResourceType", "SetTextI18n")
    fun onBind(
        position: Int,
        data: TransferEntryChoose,
        onCheckedChangeListener: CompoundButton.OnCheckedChangeListener,
        cellStyle: TransferCellStyle
    ) {
        // Recycled rows still carry the listeners of the row they showed before. Clearing them
        // first stops the isChecked writes below from firing a listener tied to another position.
        itemView.setOnClickListener(null)
        itemView.findViewById<Switch>(R.id.choose_check_switch).setOnCheckedChangeListener(null)

        itemView.setBackgroundColor(
            ContextCompat.getColor(
                itemView.context,
                cellStyle.backgroundColor
            )
        )

        itemView.findViewById<TextView>(R.id.customgroup_name_textView).text = data.groupName

        setSwitchBackground(data, cellStyle)

        if (data.canSelect) {
            itemView.findViewById<Switch>(R.id.choose_check_switch).isEnabled = true
            // Set before the listener is attached, so restoring saved state does not count as a
            // user switch.
            itemView.findViewById<Switch>(R.id.choose_check_switch).isChecked = data.isSelected
            itemView.findViewById<Switch>(R.id.choose_check_switch)
                .setOnCheckedChangeListener(onCheckedChangeListener)


            // A tap anywhere on the row flips the switch, which then fires the attached listener.
            itemView.setOnClickListener {
                itemView.findViewById<Switch>(R.id.choose_check_switch).isChecked =
                    !itemView.findViewById<Switch>(R.id.choose_check_switch).isChecked
            }
            itemView.findViewById<TextView>(R.id.customgroup_name_textView)
                .setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        cellStyle.groupNameTextColor
                    )
                )

            // Selectable rows need no explanation, so the info line takes no space.
            itemView.findViewById<TextView>(R.id.info_textView).visibility = View.GONE

            return
        } else {
            itemView.findViewById<Switch>(R.id.choose_check_switch).isEnabled = false
            // Forced off so the background drawable falls through to the disabled-state icon.
            itemView.findViewById<Switch>(R.id.choose_check_switch).isChecked = false
            val infoColor = ContextCompat.getColor(
                itemView.context,
                cellStyle.notAbleToSelectInfoTextColor
            )
            itemView.findViewById<TextView>(R.id.customgroup_name_textView)
                .setTextColor(infoColor)

            itemView.findViewById<TextView>(R.id.info_textView).apply {
                // isFrom picks the reason shown: the source group text or the already-in-group
                // text.
                setText(if (data.isFrom) {
                    cellStyle.fromGroupInfoText
                } else {
                    cellStyle.hasInGroupInfoText
                })
                setTextColor(infoColor)
                visibility = View.VISIBLE
            }
        }

    }

    private fun setSwitchBackground(data: TransferEntryChoose, cellStyle: TransferCellStyle) {
        // Picks the icon for an unselectable row: the source icon when isFrom is true, otherwise
        // the already-in-group icon.
        val fromIcon = if (data.isFrom) {
            ContextCompat.getDrawable(
                itemView.context, cellStyle.fromIcon
            )
        } else {
            ContextCompat.getDrawable(
                itemView.context, cellStyle.hasInGroupIcon
            )
        }
        val choosingIcon = ContextCompat.getDrawable(
            itemView.context, cellStyle.choosingIcon
        )
        val unChooseIcon = ContextCompat.getDrawable(
            itemView.context, cellStyle.unChooseIcon
        )
        // StateListDrawable uses the first added state that matches, so order matters. A checked
        // switch shows choosingIcon, an unchecked disabled one shows fromIcon, and an unchecked
        // enabled one shows unChooseIcon.
        val drawable = StateListDrawable()
        drawable.addState(intArrayOf(android.R.attr.state_checked), choosingIcon)
        drawable.addState(intArrayOf(-android.R.attr.state_enabled), fromIcon)
        drawable.addState(intArrayOf(android.R.attr.state_enabled), unChooseIcon)
        itemView.findViewById<Switch>(R.id.choose_check_switch).background =
            drawable
    }

}
