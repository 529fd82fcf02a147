/*
 * Holds the resource IDs that style one history cell and carries them through an Android Parcel.
 * writeToParcel emits the five IDs as ints in constructor order. CREATOR reads them back in that
 * same order as positional constructor arguments, so the write order, the read order and the
 * parameter order must stay aligned.
 */
package com.privovio.cunstomgroup.stylesetting.search

import android.os.Parcel
import android.os.Parcelable

import com.privovio.cunstomgroup.R

/**
 * 歷史紀錄Cell樣式設定
 * @param backgroundColor 個別歷史紀錄cell背景顏色
 * @param divideLineColor 個別歷史紀錄cell分隔線顏色
 * @param stockNameTextColor 股票名稱文字顏色
 * @param stockKeyTextColor 股票代號文字顏色
 * @param addStockIconColor 個別歷史紀錄cell加入股票icon顏色
 */
class HistoryCellStyle(
    val backgroundColor: Int = android.R.color.transparent,
    val divideLineColor: Int = R.color.search_result_divideLineColor,
    val stockNameTextColor: Int = android.R.color.white,
    val stockKeyTextColor: Int = R.color.search_entry_key_textColor,
    val addStockIconColor: Int = android.R.color.white
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the resource IDs themselves, not resolved colors, so the receiver must resolve them
     * again. The flags argument is ignored.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeInt(backgroundColor)
            writeInt(divideLineColor)
            writeInt(stockNameTextColor)
            writeInt(stockKeyTextColor)
            writeInt(addStockIconColor)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HistoryCellStyle> = object : Parcelable.Creator<HistoryCellStyle> {
            // The five readInt calls map positionally onto the constructor; for example, the third
            // int becomes stockNameTextColor.
            override fun createFromParcel(source: Parcel): HistoryCellStyle = HistoryCellStyle(
                source.readInt(),
                source.readInt(),
                source.readInt(),
                source.readInt(),
                source.readInt()
            )
            override fun newArray(size: Int): Array<HistoryCellStyle?> = arrayOfNulls(size)
        }
    }
}
