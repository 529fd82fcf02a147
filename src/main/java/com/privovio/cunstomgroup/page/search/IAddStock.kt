/*
 * Parcelable contract for supplying an add-stock dialog: a fragment tag, an optional style, and a
 * builder for the dialog for one stock.
 */
package com.privovio.cunstomgroup.page.search

import android.os.Parcelable

import androidx.fragment.app.DialogFragment

import com.privovio.cunstomgroup.stylesetting.adddialog.AddDialogViewStyle

interface IAddStock : Parcelable {

    fun getFragmentTag(): String

    fun getAddDialogViewStyle(): AddDialogViewStyle?

    fun getAddStockDialogFragment(
        isFromHistory: Boolean,
        key: String,
        name: String,
        marketType: Int,
        position: Int
    ): DialogFragment
}
