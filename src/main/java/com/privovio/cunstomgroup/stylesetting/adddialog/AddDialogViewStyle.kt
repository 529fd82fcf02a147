/*
 * Wraps one CheckCellStyle so the add dialog's styling can be passed in a Parcel; this class adds
 * no fields of its own to the stream.
 */
package com.privovio.cunstomgroup.stylesetting.adddialog

import android.os.Parcel
import android.os.Parcelable

class AddDialogViewStyle(val checkCellStyle : CheckCellStyle = CheckCellStyle()) : Parcelable {

    companion object CREATOR : Parcelable.Creator<AddDialogViewStyle> {
        override fun createFromParcel(parcel: Parcel): AddDialogViewStyle {
            // Reads exactly what writeToParcel produced, because both sides hand the parcel
            // straight to CheckCellStyle.
            return AddDialogViewStyle(checkCellStyle = CheckCellStyle.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<AddDialogViewStyle?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        checkCellStyle.writeToParcel(parcel,0)
    }

}
