/*
 * Supplies the dialog that moves a stock, given its key, name and source position, plus the tag to
 * show it under.
 */
package com.privovio.cunstomgroup.page.edit

import android.os.Parcelable
import androidx.fragment.app.DialogFragment
import com.privovio.cunstomgroup.stylesetting.transferdialog.TransferDialogViewStyle

interface ITransferStock: Parcelable {
    val viewStyle: TransferDialogViewStyle
    fun getTransferDialogFragment(
        key: String,
        name: String,
        fromPosition: Int
    ): DialogFragment

    val fragmentTag: String

}
