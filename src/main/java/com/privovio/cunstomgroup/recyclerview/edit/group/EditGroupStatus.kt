/*
 * Row states for group editing, each naming the layout its row inflates. Only Normal uses the
 * plain holder layout. Editing, Edit, AddingGroup and AddGroupOther share the edit layout, so
 * moving among those four keeps the view type and rebinds the same kind of holder.
 */
package com.privovio.cunstomgroup.recyclerview.edit.group

import com.privovio.cunstomgroup.R

sealed class EditGroupStatus : IGetEditGroupViewType {

    object Normal : EditGroupStatus() {
        override val viewResource: Int
            get() = R.layout.layout_edit_group_holder
    }

    object Editing : EditGroupStatus() {
        override val viewResource: Int
            get() = R.layout.layout_edit_group_edit_holder
    }

    object Edit : EditGroupStatus() {
        override val viewResource: Int
            get() = R.layout.layout_edit_group_edit_holder
    }

    object AddingGroup : EditGroupStatus() {
        override val viewResource: Int
            get() = R.layout.layout_edit_group_edit_holder
    }

    object AddGroupOther : EditGroupStatus() {
        override val viewResource: Int
            get() = R.layout.layout_edit_group_edit_holder
    }
}
