/*
 * Holds five resource IDs for styling a search-result cell and moves them through a Parcel.
 * writeToParcel emits them as ints and CREATOR feeds them back positionally into the constructor,
 * so the three orders must match. The layout mirrors HistoryCellStyle field for field, but the two
 * types are separate classes.
 */
package com.privovio.cunstomgroup.stylesetting.search

import android.os.Parcel
import android.os.Parcelable

import com.privovio.cunstomgroup.R

/**
 * 搜尋關鍵字儲存關鍵字cell樣式設定
 * @param backgroundColor 個別搜尋cell背景顏色
 * @param divideLineColor 個別搜尋cell分隔線顏色
 * @param stockNameTextColor 股票名稱文字顏色
 * @param stockKeyTextColor 股票代號文字顏色
 * @param addStockIconColor 個別搜尋cell加入股票icon顏色
 */
class SearchResultCellStyle(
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
     * Writes five ints and nothing else, with no length or version marker. A reader must know the
     * count in advance, as SearchViewStyle does when it reads this block inline.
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
        val CREATOR: Parcelable.Creator<SearchResultCellStyle> =
            object : Parcelable.Creator<SearchResultCellStyle> {
                override fun createFromParcel(source: Parcel): SearchResultCellStyle =
                    SearchResultCellStyle(
                        source.readInt(),
                        source.readInt(),
                        source.readInt(),
                        source.readInt(),
                        source.readInt()
                    )

                override fun newArray(size: Int): Array<SearchResultCellStyle?> =
                    arrayOfNulls(size)
            }
    }
}
