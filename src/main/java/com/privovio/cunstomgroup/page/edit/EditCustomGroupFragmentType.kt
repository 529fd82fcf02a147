/*
 * Sealed base for the edit screen's fragment types. getType maps a tab index to a new instance: 0
 * gives the stock list, 1 the group page, and any other index null.
 */
package com.privovio.cunstomgroup.page.edit

import kotlin.jvm.JvmStatic

sealed class EditCustomGroupFragmentType : IGetFragment {

    companion object {
        @JvmStatic
        fun getType(position: Int): EditCustomGroupFragmentType? {
            return when (position) {
                0 -> EditCustomGroupStockList("fragment_editCustomGroupStockList")
                1 -> EditCustomGroupGroup("fragment_editCustomGroupGroupFragment")
                else -> null
            }
        }
    }
}
