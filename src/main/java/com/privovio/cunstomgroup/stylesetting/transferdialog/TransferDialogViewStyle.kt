/*
 * Wraps one TransferCellStyle and parcels it by writing the cell style's ints inline with no
 * marker, so reading must start exactly where that nested write began.
 */
package com.privovio.cunstomgroup.stylesetting.transferdialog

import android.os.Parcel
import android.os.Parcelable

class TransferDialogViewStyle(
    val transferCellStyle: TransferCellStyle = TransferCellStyle()
): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        transferCellStyle.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TransferDialogViewStyle> {
        override fun createFromParcel(parcel: Parcel): TransferDialogViewStyle {
            // Hands the parcel straight to the cell style's creator, which mirrors the inline
            // write.
            return TransferDialogViewStyle(TransferCellStyle.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<TransferDialogViewStyle?> {
            return arrayOfNulls(size)
        }
    }

}
