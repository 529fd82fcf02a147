/*
 * Binds one row of a group-editing list, deciding what to show and which listeners to attach from
 * the row's status. onBind first styles the row, then fills in the name for that status. It wires
 * taps either to the page callback (delete, rename, add, drag, keyboard start and end) or to the
 * adapter callback, which switches rows between edit states by position. Two private helpers swap
 * between a read-only name with a rename icon and an editable field with a complete button, hiding
 * the unused set with GONE.
 */
package com.privovio.cunstomgroup.recyclerview.edit.group

import android.content.res.ColorStateList
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.privovio.cunstomgroup.R
import com.privovio.cunstomgroup.page.edit.IUpdateGroup
import com.privovio.cunstomgroup.stylesetting.ButtonStyleSetting
import com.privovio.cunstomgroup.stylesetting.EditTextStyle
import com.privovio.cunstomgroup.stylesetting.edit.EditCustomGroupGroupCellStyle

/**
 * editCallback receives the real group changes and the drag or keyboard requests, while
 * adapterCallback only receives row-state changes keyed by adapter position.
 */
class EditGroupViewHolder(
        view: View,
        val editCallback: IUpdateGroup,
        private val adapterCallback: IEditGroup
) : RecyclerView.ViewHolder(view) {

    /**
     * The position passed here is captured by the click listeners and sent back unchanged when a
     * view is tapped, so it is the row's position at bind time.
     */
    fun onBind(position: Int, data: EditGroupEntry, cellStyle: EditCustomGroupGroupCellStyle) {
        setStyleColor(data.status, cellStyle)
        when (data.status) {
            is EditGroupStatus.Normal -> {
                itemView.findViewById<TextView>(R.id.group_name_textView).text = data.name
                itemView.findViewById<View>(R.id.delete_touch_view)
                        .setOnClickListener {
                            // Deletion hands the page callback both the docNo and the displayed
                            // name.
                            editCallback.deleteGroup(data.docNo, data.name)
                        }
                itemView.findViewById<View>(R.id.rename_touch_view)
                        .setOnClickListener {
                            adapterCallback.startEdit(position)
                        }
                itemView.findViewById<View>(R.id.move_touch_view)
                        .setOnLongClickListener {
                            // Dragging starts only on a long press of the move handle, and
                            // returning true consumes the event so no ordinary click follows.
                            editCallback.startDrag(this)
                            return@setOnLongClickListener true
                        }
            }
            is EditGroupStatus.Edit -> {
                // Edit mode shows the name as text with a rename icon and hides the input field
                // and its button.
                setEditingGroupVisible(false)
                val editGroupNameTextView = itemView.findViewById<TextView>(R.id.edit_group_name_textView)
                editGroupNameTextView.text = data.name
                itemView.findViewById<View>(R.id.edit_rename_touch_view)
                        .setOnClickListener {
                            // Tapping rename here only asks the adapter, by position, to switch
                            // the row; it does not start editing itself.
                            adapterCallback.changeEdit(position)
                        }
            }
            is EditGroupStatus.Editing -> {
                setEditingGroupVisible(true)
                val editGroupEditText = itemView.findViewById<EditText>(R.id.edit_group_name_editText)
                editGroupEditText.setText(data.name)
                // The cursor goes to the end of the current name, and the hint repeats the name so
                // it still shows if the field is cleared.
                editGroupEditText.setSelection(data.name.length)
                editGroupEditText.hint = data.name

                // 等畫面配置後再開始編輯
                editGroupEditText.post {
                    // startEdit receives the field itself, so the page callback acts on this exact
                    // EditText once it is laid out.
                    editCallback.startEdit(editGroupEditText)
                }
                itemView.findViewById<Button>(R.id.edit_group_name_complete_button)
                        .setOnClickListener {
                            // The text is read again at tap time, so the typed value is used
                            // rather than data.name.
                            itemView.findViewById<EditText>(R.id.edit_group_name_editText)?.text?.toString()?.let {
                                editCallback.endEdit()
                                // Editing ends and the adapter gets the raw text even when it is
                                // blank, but only a non-blank name reaches renameGroup, so "  "
                                // closes the field without renaming.
                                adapterCallback.endEdit(position, it)
                                if (!it.isBlank()) {
                                    editCallback.renameGroup(data.docNo, it)
                                }
                            }
                        }
            }
            is EditGroupStatus.AddingGroup -> {
                setEditingGroupVisible(true)
                val editGroupEditText =
                        itemView.findViewById<EditText>(R.id.edit_group_name_editText)
                editGroupEditText.setText(data.name)
                editGroupEditText.setSelection(data.name.length)
                editGroupEditText.hint = data.name

                // 等畫面配置後再開始編輯
                editGroupEditText.post {
                    editCallback.startEdit(editGroupEditText)
                }

                itemView.findViewById<Button>(R.id.edit_group_name_complete_button)
                        .setOnClickListener {
                            itemView.findViewById<EditText>(R.id.edit_group_name_editText)?.text?.toString()?.let {
                                // A blank entry falls back to data.name, so completing always adds
                                // a group. Unlike the rename path, addGroup runs before endEdit,
                                // and the adapter still receives the raw, possibly blank text.
                                if (!it.isBlank()) {
                                    editCallback.addGroup(it)
                                } else {
                                    editCallback.addGroup(data.name)
                                }
                                editCallback.endEdit()
                                adapterCallback.endEdit(position, it)
                            }
                        }
            }
            is EditGroupStatus.AddGroupOther -> {
                setEditingGroupVisible(false)
                // This row reuses the Edit text layout but also hides the rename icon and its
                // touch area, so it cannot be renamed.
                setViewIsVisible(intArrayOf(R.id.edit_rename_imageView, R.id.edit_rename_touch_view), false)
                itemView.findViewById<TextView>(R.id.edit_group_name_textView).text = data.name
            }
        }
    }

    /**
     * Both branches set the same two groups of views in opposite ways, so only one of the two
     * sets, field and button or text and rename, is visible.
     */
    private fun setEditingGroupVisible(isVisible: Boolean) {
        if (isVisible) {
            setViewIsVisible(
                    intArrayOf(R.id.edit_group_name_editText, R.id.edit_group_name_complete_button),
                    true
            )
            setViewIsVisible(
                    intArrayOf(
                            R.id.edit_rename_imageView,
                            R.id.edit_rename_touch_view,
                            R.id.edit_group_name_textView
                    ),
                    false
            )
        } else {
            setViewIsVisible(
                    intArrayOf(R.id.edit_group_name_editText, R.id.edit_group_name_complete_button),
                    false
            )
            setViewIsVisible(
                    intArrayOf(
                            R.id.edit_rename_imageView,
                            R.id.edit_rename_touch_view,
                            R.id.edit_group_name_textView
                    ),
                    true
            )
        }
    }

    /**
     * GONE rather than INVISIBLE means hidden views take no space, and ids missing from the
     * inflated layout are skipped by the safe call.
     */
    private fun setViewIsVisible(ids: IntArray, isVisible: Boolean) {
        ids.forEach { id ->
            if (isVisible) {
                itemView.findViewById<View?>(id)?.visibility = View.VISIBLE
            } else
                itemView.findViewById<View?>(id)?.visibility = View.GONE
        }
    }

    /**
     * The background is set for every status; the rest is chosen by comparing status for equality.
     * These lookups are not null-checked, so the layout for each status must contain the views
     * styled for it.
     */
    private fun setStyleColor(status: EditGroupStatus, cellStyle: EditCustomGroupGroupCellStyle) {
        // cellStyle holds color resource ids, which are resolved to actual colors through the
        // item's context.
        itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, cellStyle.backgroundColor))
        if (status == EditGroupStatus.Normal) {
            itemView.findViewById<TextView>(R.id.group_name_textView)
                    .setTextColor(ContextCompat.getColor(itemView.context, cellStyle.stockTextColor))
            itemView.findViewById<ImageView>(R.id.rename_imageView)
                    .imageTintList = ColorStateList.valueOf(
                            ContextCompat.getColor(itemView.context, cellStyle.renameImageColor)
                    )
            itemView.findViewById<ImageView>(R.id.move_imageView)
                    .imageTintList = ColorStateList.valueOf(
                            ContextCompat.getColor(itemView.context, cellStyle.sortButtonColor)
                    )
        } else if (status == EditGroupStatus.Edit) {
            itemView.findViewById<TextView>(R.id.edit_group_name_textView)
                    .setTextColor(ContextCompat.getColor(itemView.context, cellStyle.stockTextColor))
            itemView.findViewById<ImageView>(R.id.edit_rename_imageView)
                    .imageTintList = ColorStateList.valueOf(
                            ContextCompat.getColor(itemView.context, cellStyle.renameImageColor)
                    )
        } else if (status == EditGroupStatus.Editing) {
            // text
            itemView.findViewById<EditText>(R.id.edit_group_name_editText).let {
                // Editing and AddingGroup get identical styling: the edit-text style, plus the
                // button's three background drawables and its text style.
                EditTextStyle.appendStyleToView(it, cellStyle.editTextStyle)
            }
            // button
            itemView.findViewById<Button>(R.id.edit_group_name_complete_button)
                .let {
                    // The three drawables are passed in active, normal, unable order, together
                    // with editButtonStyleSetting.
                    ButtonStyleSetting.setBackground(
                        it,
                        cellStyle.editButtonStyleSetting,
                        R.drawable.shape_edit_customgroup_edit_group_name_button_active_background,
                        R.drawable.shape_edit_customgroup_edit_group_name_button_normal_background,
                        R.drawable.shape_edit_customgroup_edit_group_name_button_unable_background
                    )
                    ButtonStyleSetting.setText(it, cellStyle.editButtonStyleSetting)
                }
        } else if (status == EditGroupStatus.AddGroupOther) {
            // AddGroupOther styles only the name text, like Edit but without the rename icon tint.
            itemView.findViewById<TextView>(R.id.edit_group_name_textView)
                    .setTextColor(ContextCompat.getColor(itemView.context, cellStyle.stockTextColor))
        } else if (status == EditGroupStatus.AddingGroup) {
            // text
            itemView.findViewById<EditText>(R.id.edit_group_name_editText).let {
                EditTextStyle.appendStyleToView(it, cellStyle.editTextStyle)
            }
            // button
            itemView.findViewById<Button>(R.id.edit_group_name_complete_button)
                .let {
                    ButtonStyleSetting.setBackground(
                        it,
                        cellStyle.editButtonStyleSetting,
                        R.drawable.shape_edit_customgroup_edit_group_name_button_active_background,
                        R.drawable.shape_edit_customgroup_edit_group_name_button_normal_background,
                        R.drawable.shape_edit_customgroup_edit_group_name_button_unable_background
                    )
                    ButtonStyleSetting.setText(it, cellStyle.editButtonStyleSetting)
                }
        }
    }
}
