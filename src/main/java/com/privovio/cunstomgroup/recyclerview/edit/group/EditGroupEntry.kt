/*
 * One group row: docNo identifies it in diffs, and status picks its layout.
 */
package com.privovio.cunstomgroup.recyclerview.edit.group

data class EditGroupEntry(
    val docNo: Int,
    val name: String,
    val status: EditGroupStatus = EditGroupStatus.Normal
)
