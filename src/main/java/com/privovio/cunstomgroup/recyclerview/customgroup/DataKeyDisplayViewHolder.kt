/*
 * Row holder for DataKeyDisplayAdapter, bound with the position before the item.
 */
package com.privovio.cunstomgroup.recyclerview.customgroup

import android.view.View

import androidx.recyclerview.widget.RecyclerView

abstract class DataKeyDisplayViewHolder<T>(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun onBind(position: Int, data: T)
}
