/*
 * Holds six resource IDs that style a stock row on the edit custom group screen. writeToParcel
 * stores them as six ints in constructor order, and CREATOR reads them back by position. The
 * defaults apply to Kotlin named-argument calls and, through @JvmOverloads, to Java callers that
 * pass only a leading subset.
 */
package com.privovio.cunstomgroup.stylesetting.edit

import android.os.Parcel
import android.os.Parcelable
import com.privovio.cunstomgroup.R

/**
 * @param backgroundColor 背景顏色
 * @param stockTextColor 股票名稱與代號字顏色
 * @param sortButtonColor 排序按鈕顏色
 * @param sortingBackgroundColor 移動中的排序時背景顏色
 * @param transferIconColor 移動標籤顏色
 * @param divideLineColor 分隔線顏色
 */
class EditCustomGroupStockCellStyle @JvmOverloads constructor(
    val backgroundColor: Int = android.R.color.transparent,
    val stockTextColor: Int = android.R.color.white,
    val sortButtonColor: Int = android.R.color.white,
    val sortingBackgroundColor: Int = R.color.edit_aciton_onMove_backgroundColor,
    val transferIconColor: Int = android.R.color.white,
    val divideLineColor: Int = R.color.edit_customGroup_stockList_itemDecoration_color
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * This write order is the only schema. All six values are plain ints, so swapping any two
     * lines silently swaps their values when the object is read back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(backgroundColor)
        parcel.writeInt(stockTextColor)
        parcel.writeInt(sortButtonColor)
        parcel.writeInt(sortingBackgroundColor)
        parcel.writeInt(transferIconColor)
        parcel.writeInt(divideLineColor)
    }

    companion object CREATOR : Parcelable.Creator<EditCustomGroupStockCellStyle> {
        override fun createFromParcel(parcel: Parcel): EditCustomGroupStockCellStyle {
            return EditCustomGroupStockCellStyle(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
            )
        }

        /**
         * Required by Parcelable.Creator for building typed arrays; every slot starts as null.
         */
        override fun newArray(size: Int): Array<EditCustomGroupStockCellStyle?> {
            return arrayOfNulls(size)
        }
    }
}
