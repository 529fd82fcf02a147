/*
 * Row holder for DataDisplayAdapter; subclasses draw one ICustomGroupContent item given its
 * adapter position.
 */
package com.privovio.cunstomgroup.recyclerview.customgroup

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.privovio.cunstomgroup.model.datasource.ICustomGroupContent

abstract class DataDisplayViewHolder<T : ICustomGroupContent>(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun onBind(data: T, position: Int)
}
