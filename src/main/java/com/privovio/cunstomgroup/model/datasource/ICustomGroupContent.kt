/*
 * One keyed table row: its cell texts, how it binds to a view, and how it merges recovered or
 * updated data.
 */
package com.privovio.cunstomgroup.model.datasource

import android.view.View

interface ICustomGroupContent {
    val key: String

    val row: List<String>

    fun setData(itemView: View)

    fun recover(init: ICustomGroupContent)

    fun update(other: ICustomGroupContent)

    fun update(newData: IContentUpdate)
}
