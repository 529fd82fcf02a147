/*
 * Bundles the styles for the edit custom group screen into one Parcelable: colors, drawable IDs,
 * two tab layout styles, several button styles, and the stock and group row styles. writeToParcel
 * flattens this tree depth first, with each nested style writing its fields inline at its
 * position. createFromParcel rebuilds the tree by calling each nested creator in the same
 * sequence. The nested styles here are written without a type header, so the stream has no
 * markers, and a mismatch between one nested class's read and write shifts every value after it.
 */
package com.privovio.cunstomgroup.stylesetting.edit

import android.os.Parcel
import android.os.Parcelable
import com.privovio.cunstomgroup.R
import com.privovio.cunstomgroup.stylesetting.ButtonStyleSetting
import com.privovio.cunstomgroup.stylesetting.TabLayoutStyle

/**
 * 編輯群組畫面需要客製化的樣式
 *
 * @param backgroundColor 背景顏色
 * @param backButtonImageColor 左上返回鍵顏色
 * @param editToolbarTabLayoutStyle 群組與股票的 tab layout 設定
 * @param editStockListTabLayoutStyle 股票列表 tab 設定
 * @param addStockSuggestTextColor 推薦名單字顏色
 * @param addStockButtonStyle 新增股票的按鈕樣式
 * @param addGroupButtonStyle 新增群組的按鈕樣式
 * @param editStockCellStyle 股票 item 樣式
 * @param editGroupCellStyle 群組 item 樣式
 * @param editStockListErrorButtonStyleSetting 編輯自選股錯誤時的重試按鈕樣式設定
 * @param errorMessageTextColor 錯誤訊息 textView 字顏色
 * @param networkErrorIcon 網路錯誤 Icon drawable id
 * @param serverErrorIcon 伺服器錯誤 Icon drawable id
 */
class EditCustomGroupViewStyle @JvmOverloads constructor(
    val backgroundColor: Int = R.color.edit_customGroup_backgroundColor,
    val backButtonImageColor: Int = android.R.color.white,
    val editToolbarTabLayoutStyle: TabLayoutStyle = TabLayoutStyle(),
    val editStockListTabLayoutStyle: TabLayoutStyle = TabLayoutStyle(),
    val addStockSuggestTextColor: Int = android.R.color.white,
    val addStockButtonStyle: ButtonStyleSetting = ButtonStyleSetting(),
    val addGroupButtonStyle: ButtonStyleSetting = ButtonStyleSetting(),
    val editStockCellStyle: EditCustomGroupStockCellStyle = EditCustomGroupStockCellStyle(),
    val editGroupCellStyle: EditCustomGroupGroupCellStyle = EditCustomGroupGroupCellStyle(),
    val editStockListErrorButtonStyleSetting: ButtonStyleSetting = ButtonStyleSetting(
        activeBackgroundColor = android.R.color.transparent,
        unableBackgroundColor = android.R.color.transparent,
        enableBackgroundColor = android.R.color.transparent,
        activeTextColor = android.R.color.white,
        enableTextColor = android.R.color.white,
        unableTextColor = android.R.color.white,
        activeBorderColor = android.R.color.white,
        enableBorderColor = android.R.color.white,
        unableBorderColor = android.R.color.white,
        borderWidth = R.dimen.error_retry_borderWidth
    ),
    val errorMessageTextColor: Int = android.R.color.white,
    val networkErrorIcon: Int = R.drawable.ic_edit_nowifi,
    val serverErrorIcon: Int = R.drawable.ic_edit_servererror,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    // The defaults show that the Int fields carry resource IDs (R.color, R.drawable) rather than
    // ARGB values, and they are written as they are.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(backgroundColor)
        parcel.writeInt(backButtonImageColor)
        editToolbarTabLayoutStyle.writeToParcel(parcel, 0)
        editStockListTabLayoutStyle.writeToParcel(parcel, 0)
        parcel.writeInt(addStockSuggestTextColor)
        addStockButtonStyle.writeToParcel(parcel, 0)
        addGroupButtonStyle.writeToParcel(parcel, 0)
        // The stock row style writes exactly six ints, and the group row style writes six ints
        // plus its nested styles. createFromParcel reads them back in this same order.
        editStockCellStyle.writeToParcel(parcel, 0)
        editGroupCellStyle.writeToParcel(parcel, 0)
        // Nested flags are always 0, so the caller's flags never reach the child styles.
        editStockListErrorButtonStyleSetting.writeToParcel(parcel, 0)
        parcel.writeInt(errorMessageTextColor)
        parcel.writeInt(networkErrorIcon)
        parcel.writeInt(serverErrorIcon)
    }

    companion object CREATOR : Parcelable.Creator<EditCustomGroupViewStyle> {
        override fun createFromParcel(parcel: Parcel): EditCustomGroupViewStyle {
            // Each readInt or nested creator takes the next chunk of the stream. For example, the
            // third and fourth arguments both call TabLayoutStyle.CREATOR: the first reads the
            // toolbar style and the second reads the stock list style, matching the write order.
            return EditCustomGroupViewStyle(
                parcel.readInt(),
                parcel.readInt(),
                TabLayoutStyle.CREATOR.createFromParcel(parcel),
                TabLayoutStyle.CREATOR.createFromParcel(parcel),
                parcel.readInt(),
                ButtonStyleSetting.CREATOR.createFromParcel(parcel),
                ButtonStyleSetting.CREATOR.createFromParcel(parcel),
                EditCustomGroupStockCellStyle.createFromParcel(parcel),
                EditCustomGroupGroupCellStyle.createFromParcel(parcel),
                ButtonStyleSetting.CREATOR.createFromParcel(parcel),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
            )
        }

        /**
         * Part of the Parcelable.Creator contract; returns an array of nulls of the requested
         * size.
         */
        override fun newArray(size: Int): Array<EditCustomGroupViewStyle?> {
            return arrayOfNulls(size)
        }
    }
}
