/*
 * Holds the resource IDs that style a group row on the edit custom group screen, along with a
 * nested button style and edit text style, and writes the whole set to a Parcel and rebuilds it
 * from one. writeToParcel and CREATOR.createFromParcel must stay in step: first six ints in
 * constructor order, then the button style's own fields, then the edit text style as a Parcelable
 * with its class name in front. Any field that is added or reordered needs the same change on both
 * sides, or every later value is read into the wrong slot.
 */
package com.privovio.cunstomgroup.stylesetting.edit

import android.os.Parcel
import android.os.Parcelable
import com.privovio.cunstomgroup.R
import com.privovio.cunstomgroup.stylesetting.ButtonStyleSetting
import com.privovio.cunstomgroup.stylesetting.EditTextStyle

/**
 * @param backgroundColor 背景顏色
 * @param stockTextColor 股票名稱與代號字顏色
 * @param sortButtonColor 排序按鈕顏色
 * @param sortingBackgroundColor 移動中的排序時背景顏色
 * @param renameImageColor 重新命名圖示顏色
 * @param divideLineColor 分隔線顏色
 * @param editButtonStyleSetting 編輯按鈕樣式設定
 * @param editTextStyle 編輯FlexibleEditText樣式
 */
class EditCustomGroupGroupCellStyle @JvmOverloads constructor(
    val backgroundColor: Int = android.R.color.transparent,
    val stockTextColor: Int = android.R.color.white,
    val sortButtonColor: Int = android.R.color.white,
    val sortingBackgroundColor: Int = R.color.edit_aciton_onMove_backgroundColor,
    val renameImageColor: Int = android.R.color.white,
    val divideLineColor: Int = R.color.edit_customGroup_stockList_itemDecoration_color,
    val editButtonStyleSetting: ButtonStyleSetting = ButtonStyleSetting(
        enableBackgroundColor = android.R.color.white,
        unableBackgroundColor = android.R.color.white,
        enableTextColor = R.color.edit_customGroup_edit_group_name_complete_button_textColor,
        unableTextColor = R.color.edit_customGroup_edit_group_name_complete_button_textColor,
    ),
    val editTextStyle: EditTextStyle = EditTextStyle()
) : Parcelable {
    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(backgroundColor)
        parcel.writeInt(stockTextColor)
        parcel.writeInt(sortButtonColor)
        parcel.writeInt(sortingBackgroundColor)
        parcel.writeInt(renameImageColor)
        parcel.writeInt(divideLineColor)
        // The button style is written inline with no class header, so the reader must call
        // ButtonStyleSetting.CREATOR directly at this same position. The caller's flags are not
        // passed on here.
        editButtonStyleSetting.writeToParcel(parcel, 0)
        parcel.writeParcelable(editTextStyle, flags)
    }

    companion object CREATOR : Parcelable.Creator<EditCustomGroupGroupCellStyle> {
        override fun createFromParcel(parcel: Parcel): EditCustomGroupGroupCellStyle {
            // Kotlin evaluates arguments left to right, so each read takes the next value in write
            // order. The !! throws if the edit text style comes back null.
            return EditCustomGroupGroupCellStyle(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                ButtonStyleSetting.CREATOR.createFromParcel(parcel),
                parcel.readParcelable<EditTextStyle>(EditCustomGroupGroupCellStyle::class.java.classLoader)!!
            )
        }

        override fun newArray(size: Int): Array<EditCustomGroupGroupCellStyle?> {
            return arrayOfNulls(size)
        }
    }
}
