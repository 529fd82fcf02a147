/*
 * Holds color resources for the data tabs: background and text colors for the selected and
 * unselected states, plus the zone behind the tabs, and writes them to a Parcel as five ints. By
 * default both states share one text color, and the unselected background reuses the single group
 * page background.
 */
package com.privovio.cunstomgroup.stylesetting.customgroup

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorRes

import com.privovio.cunstomgroup.R

class DataTabLayoutStyle @JvmOverloads constructor(@ColorRes val selectedTabBackgroundColor  : Int = R.color.data_tab_selected_backgroundColor,
                         @ColorRes val selectedTabTextColor        : Int = R.color.data_tab_button_textColor,
                         @ColorRes val unselectedTabBackgroundColor: Int = R.color.singleGroup_backgroundColor,
                         @ColorRes val unselectedTabTextColor      : Int = R.color.data_tab_button_textColor,
                         @ColorRes val dataTabZoneBackgroundColor : Int = android.R.color.transparent): Parcelable {

    companion object CREATOR : Parcelable.Creator<DataTabLayoutStyle> {
        override fun createFromParcel(parcel: Parcel): DataTabLayoutStyle {
            // Reads run in the same order as writeToParcel; since all five values are plain ints,
            // a mismatch would not fail but would put colors in the wrong slots.
            return DataTabLayoutStyle(
                selectedTabBackgroundColor = parcel.readInt(),
                selectedTabTextColor = parcel.readInt(),
                unselectedTabBackgroundColor = parcel.readInt(),
                unselectedTabTextColor = parcel.readInt(),
                dataTabZoneBackgroundColor = parcel.readInt())
        }

        override fun newArray(size: Int): Array<DataTabLayoutStyle?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * CustomGroupViewStyle calls this as the last block of its own writeToParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(selectedTabBackgroundColor)
        parcel.writeInt(selectedTabTextColor)
        parcel.writeInt(unselectedTabBackgroundColor)
        parcel.writeInt(unselectedTabTextColor)
        parcel.writeInt(dataTabZoneBackgroundColor)
    }
}
