/*
 * Callbacks a group row uses to move its adapter between edit states.
 */
package com.privovio.cunstomgroup.recyclerview.edit.group

interface IEditGroup {
    fun startEdit(position: Int)
    fun endEdit(position: Int, name: String)
    fun changeEdit(position: Int)
}
