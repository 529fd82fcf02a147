/*
 * Carries the background color, text color and top-three icon resource IDs for a popular-stock
 * cell across a Parcel as three ints, written and read back in constructor order.
 */
package com.privovio.cunstomgroup.stylesetting.search

import android.os.Parcel
import android.os.Parcelable

import com.privovio.cunstomgroup.R

/**
 * 熱門類股區個別股票cell樣式設定
 * @param backgroundColor 背景顏色
 * @param textColor 文字顏色
 * @param topThreeIcon 前三名熱門股票旁的icon
 */
class PopularStockCellStyle (
    val backgroundColor: Int = R.color.flexbox_hot_search_backgroundColor,
    val textColor: Int = android.R.color.white,
    val topThreeIcon: Int = R.drawable.ic_fire
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * This order is the wire layout. SearchViewStyle writes this block inline inside its own
     * parcel, so adding a field here shifts every value it reads after this block.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeInt(backgroundColor)
            writeInt(textColor)
            writeInt(topThreeIcon)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PopularStockCellStyle> = object : Parcelable.Creator<PopularStockCellStyle> {
            override fun createFromParcel(source: Parcel): PopularStockCellStyle = PopularStockCellStyle(
                source.readInt(),
                source.readInt(),
                source.readInt()
            )
            override fun newArray(size: Int): Array<PopularStockCellStyle?> = arrayOfNulls(size)
        }
    }

}
