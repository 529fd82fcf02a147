/*
 * Holds the Android resource IDs that style one cell of the transfer dialog and carries them
 * through a Parcel as plain ints. writeToParcel and CREATOR.createFromParcel must agree on field
 * order, because the constructor is rebuilt by position from consecutive readInt calls.
 */
package com.privovio.cunstomgroup.stylesetting.transferdialog

import android.os.Parcel
import android.os.Parcelable

import com.privovio.cunstomgroup.R

/**
 * Every property is a resource ID rather than a resolved color, drawable or string.
 */
class TransferCellStyle(
    val backgroundColor: Int = android.R.color.transparent,
    val hasInGroupIcon: Int = R.drawable.ic_checked,
    val fromIcon : Int = R.drawable.ic_transfer_delete,
    val unChooseIcon: Int = R.drawable.ic_uncheck,
    val choosingIcon: Int = R.drawable.ic_checking,
    val notAbleToSelectInfoTextColor: Int =  R.color.add_entry_has_in_group_textColor,
    val groupNameTextColor:  Int = R.color.add_entry_customgroup_textColor,
    val fromGroupInfoText :Int = R.string.custom_group_kit_transfer_page_original_list_with_brackets,
    val hasInGroupInfoText :Int = R.string.custom_group_kit_add_stock_page_has_added_with_brackets
):Parcelable {

    /**
     * Writes the fields in constructor order, so adding or reordering a property needs the same
     * change in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(backgroundColor)
        parcel.writeInt(hasInGroupIcon)
        parcel.writeInt(fromIcon)
        parcel.writeInt(unChooseIcon)
        parcel.writeInt(choosingIcon)
        parcel.writeInt(notAbleToSelectInfoTextColor)
        parcel.writeInt(groupNameTextColor)
        parcel.writeInt(fromGroupInfoText)
        parcel.writeInt(hasInGroupInfoText)
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TransferCellStyle> {
        override fun createFromParcel(parcel: Parcel): TransferCellStyle {
            // Reads the ints back in write order, so the second int read becomes hasInGroupIcon.
            return TransferCellStyle(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<TransferCellStyle?> {
            return arrayOfNulls(size)
        }
    }


}
