/*
 * Callbacks a stock list uses to report a new order, start drags, and request delete or transfer
 * dialogs.
 */
package com.privovio.cunstomgroup.page.edit

import androidx.recyclerview.widget.RecyclerView

interface IUpdateStockList {
    fun sortStockInGroup(docNo: Int, stockList: List<String>)
    fun startDrag(viewHolder: RecyclerView.ViewHolder)
    fun showDeleteDialog(docNo: Int, commKey: String, commName: String)
    fun showTransferDialog(commKey: String, commName: String)
}
