/*
 * Describes a toolbar through a title string resource and three color resources, and round-trips
 * them through a Parcel as four ints in a fixed order. By default the title and both icons are
 * white, and the title text is the kit's page title string.
 */
package com.privovio.cunstomgroup.stylesetting.customgroup

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorRes
import androidx.annotation.StringRes

import com.privovio.cunstomgroup.R

class CustomGroupToolbarStyle(@ColorRes val titleColor        : Int = android.R.color.white,
                              @StringRes val title            : Int = R.string.custom_group_kit_custom_group_page_title,
                              @ColorRes val editStockIconColor: Int = android.R.color.white,
                              @ColorRes val searchStockIconColor: Int = android.R.color.white): Parcelable {

    companion object CREATOR : Parcelable.Creator<CustomGroupToolbarStyle> {
        override fun createFromParcel(parcel: Parcel): CustomGroupToolbarStyle {
            // Each readInt consumes the next int, so these must stay in the order titleColor,
            // title, editStockIconColor, searchStockIconColor that writeToParcel uses.
            return CustomGroupToolbarStyle(
                titleColor = parcel.readInt(),
                title = parcel.readInt(),
                editStockIconColor = parcel.readInt(),
                searchStockIconColor = parcel.readInt())
        }

        override fun newArray(size: Int): Array<CustomGroupToolbarStyle?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * CustomGroupViewStyle also calls this partway through its own stream, so adding a field here
     * shifts everything it writes after this block.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(titleColor)
        parcel.writeInt(title)
        parcel.writeInt(editStockIconColor)
        parcel.writeInt(searchStockIconColor)
    }
}
