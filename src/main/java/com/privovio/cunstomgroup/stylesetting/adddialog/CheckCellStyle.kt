/*
 * Holds six resource IDs for a checkable cell: a background color, three state icons and two text
 * colors, and flattens them to a Parcel as six ints. The read order in createFromParcel must match
 * the write order in writeToParcel exactly, because a Parcel has no field names and each readInt
 * simply takes the next value.
 */
package com.privovio.cunstomgroup.stylesetting.adddialog

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

import com.privovio.cunstomgroup.R

class CheckCellStyle(@ColorRes val backgroundColor: Int = android.R.color.transparent,
                     @DrawableRes val hasCheckedIcon: Int = R.drawable.ic_checked,
                     @DrawableRes val unChooseIcon: Int   = R.drawable.ic_uncheck,
                     @DrawableRes val choosingIcon: Int   = R.drawable.ic_checking,
                     @ColorRes val hasInGroupInfoTextColor: Int = R.color.add_entry_has_in_group_textColor,
                     @ColorRes val groupNameTextColor: Int =R.color.add_entry_customgroup_textColor) : Parcelable {

    companion object CREATOR : Parcelable.Creator<CheckCellStyle> {
        override fun createFromParcel(parcel: Parcel): CheckCellStyle {
            // The named arguments follow the same sequence as the writes below; swapping two reads
            // would silently assign, for example, an icon ID to a color field.
            return CheckCellStyle(
                backgroundColor = parcel.readInt(),
                hasCheckedIcon = parcel.readInt(),
                unChooseIcon = parcel.readInt(),
                choosingIcon = parcel.readInt(),
                hasInGroupInfoTextColor = parcel.readInt(),
                groupNameTextColor = parcel.readInt())
        }

        override fun newArray(size: Int): Array<CheckCellStyle?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Zero means the flattened data holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(backgroundColor)
        parcel.writeInt(hasCheckedIcon)
        parcel.writeInt(unChooseIcon)
        parcel.writeInt(choosingIcon)
        parcel.writeInt(hasInGroupInfoTextColor)
        parcel.writeInt(groupNameTextColor)
    }

}
