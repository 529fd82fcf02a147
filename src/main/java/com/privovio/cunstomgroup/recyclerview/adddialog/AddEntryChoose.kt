/*
 * Row model: a group's number, name, toggle state and selectability.
 */
package com.privovio.cunstomgroup.recyclerview.adddialog

data class AddEntryChoose(val docNo: Int, val groupName: String, var isSelected: Boolean, val canSelect : Boolean)
