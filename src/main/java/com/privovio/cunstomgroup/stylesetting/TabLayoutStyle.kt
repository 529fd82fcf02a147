/*
 * Holds resource IDs for tab text colors in the selected and unselected states, the ripple color
 * and the indicator color, and carries them through a Parcel. No code here resolves or applies
 * them, so each value stays a raw ID until a caller looks it up.
 */
package com.privovio.cunstomgroup.stylesetting

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.ColorRes

import com.privovio.cunstomgroup.R

class TabLayoutStyle @JvmOverloads constructor(
    @ColorRes val selectedTabTexColor: Int = android.R.color.white,
    @ColorRes val unselectedTabTextColor: Int = R.color.customGroup_mainTab_textColor,
    @ColorRes val tabRippleColor: Int = R.color.customGroup_mainTab_rippleColor,
    @ColorRes val tabIndicatorColor: Int = android.R.color.white
) : Parcelable {

    /**
     * Reads the four ints in the order writeToParcel writes them; changing either order alone
     * would swap colors between fields.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(selectedTabTexColor)
        parcel.writeInt(unselectedTabTextColor)
        parcel.writeInt(tabRippleColor)
        parcel.writeInt(tabIndicatorColor)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TabLayoutStyle> =
            object : Parcelable.Creator<TabLayoutStyle> {
                override fun createFromParcel(parcel: Parcel): TabLayoutStyle {
                    return TabLayoutStyle(parcel)
                }

                override fun newArray(size: Int): Array<TabLayoutStyle?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
