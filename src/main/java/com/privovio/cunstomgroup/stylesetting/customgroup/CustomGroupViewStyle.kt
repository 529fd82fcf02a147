/*
 * Collects the styling for the custom group screen: a background color, the toolbar style, two
 * suggestion text colors with their button styles, and styles for the tab layout and the data
 * tabs. Writing and reading walk the same eight slots in the same order. Plain ints are written
 * directly, and the shared Parcel is handed to each nested style, which reads or writes its own
 * block in place. Any change to a nested type's layout therefore shifts every later field here.
 */
package com.privovio.cunstomgroup.stylesetting.customgroup

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorRes

import com.privovio.cunstomgroup.R
import com.privovio.cunstomgroup.stylesetting.ButtonStyleSetting
import com.privovio.cunstomgroup.stylesetting.TabLayoutStyle

/**
 * JvmOverloads generates Java constructors that drop trailing default parameters, so Java callers
 * can pass only the first few values and take defaults for the rest.
 */
class CustomGroupViewStyle @JvmOverloads constructor(@ColorRes val backgroundColor             : Int = R.color.singleGroup_backgroundColor,
                           val toolbarStyle                           : CustomGroupToolbarStyle = CustomGroupToolbarStyle(),
                           @ColorRes val addStockSuggestTextColor     : Int = android.R.color.white,
                           val addStockSuggestButtonStyle             : ButtonStyleSetting = ButtonStyleSetting(),
                           @ColorRes val editStockSuggestTextColor    : Int = android.R.color.white,
                           val editStockSuggestButtonStyle            : ButtonStyleSetting = ButtonStyleSetting(),
                           val tabLayoutViewStyle                     : TabLayoutStyle = TabLayoutStyle(),
                           val dataTabViewStyle                       : DataTabLayoutStyle = DataTabLayoutStyle()) : Parcelable {

    companion object CREATOR : Parcelable.Creator<CustomGroupViewStyle> {
        override fun createFromParcel(parcel: Parcel): CustomGroupViewStyle {
            // Each nested style is rebuilt by its own creator, reading from the current parcel
            // position, so each must consume exactly as many values as its writeToParcel wrote.
            return CustomGroupViewStyle(
                backgroundColor = parcel.readInt(),
                toolbarStyle = CustomGroupToolbarStyle.createFromParcel(parcel),
                addStockSuggestTextColor = parcel.readInt(),
                addStockSuggestButtonStyle = ButtonStyleSetting.CREATOR.createFromParcel(parcel),
                editStockSuggestTextColor = parcel.readInt(),
                editStockSuggestButtonStyle = ButtonStyleSetting.CREATOR.createFromParcel(parcel),
                tabLayoutViewStyle = TabLayoutStyle.CREATOR.createFromParcel(parcel),
                dataTabViewStyle = DataTabLayoutStyle.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<CustomGroupViewStyle?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(backgroundColor)
        toolbarStyle.writeToParcel(parcel, 0)
        parcel.writeInt(addStockSuggestTextColor)
        addStockSuggestButtonStyle.writeToParcel(parcel, 0)
        parcel.writeInt(editStockSuggestTextColor)
        editStockSuggestButtonStyle.writeToParcel(parcel, 0)
        tabLayoutViewStyle.writeToParcel(parcel, 0)
        dataTabViewStyle.writeToParcel(parcel, 0)
    }
}
