/*
 * Callbacks the group list adapter uses to report drags, edit start and end, renames, deletions,
 * additions and a new group order.
 */
package com.privovio.cunstomgroup.page.edit

import android.view.View
import androidx.recyclerview.widget.RecyclerView

interface IUpdateGroup {
    fun sortGroup(docNoList: List<Int>)
    fun startDrag(viewHolder: RecyclerView.ViewHolder)
    fun startEdit(editText: View)
    fun renameGroup(docNo: Int, docName: String)
    fun deleteGroup(docNo: Int, docName: String)
    fun addGroup(docName: String)
    fun endEdit()
}
