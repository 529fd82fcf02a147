/*
 * Aggregates the search page's resource IDs and four nested style objects into one Parcelable.
 * writeToParcel lays out plain ints interleaved with each nested style, which is written inline by
 * its own writeToParcel. createFromParcel walks the same sequence and hands the parcel to each
 * nested CREATOR at the matching point. No type tags or lengths are written, so the parcel is a
 * flat run of ints whose meaning depends entirely on position.
 */
package com.privovio.cunstomgroup.stylesetting.search

import android.os.Parcel
import android.os.Parcelable

import com.privovio.cunstomgroup.R

/**
 * 搜尋頁樣式設定
 *
 * @param backgroundColor 搜尋頁背景
 * @param backgroundImageColor 搜尋頁背景圖片顏色
 * @param popularSearchTitleBackgroundColor 熱門搜尋字串區背景顏色
 * @param popularSearchTitleTextColor 熱門搜尋字串區文字顏色
 * @param popularSearchBackgroundColor 熱門搜尋股票標籤區背景顏色
 * @param popularStockCellStyle 熱門類股區個別股票cell樣式設定
 * @param searchBackgroundColor 搜尋股票區背景顏色
 * @param searchResultCellStyle 搜尋關鍵字儲存關鍵字cell樣式設定
 * @param searchResultTitleTextColor 搜尋結果字串文字顏色
 * @param searchResultTitleBackgroundColor 搜尋結果字串區背景顏色
 * @param historyTitleTextColor 歷史記錄字串文字顏色
 * @param historyTitleBackgroundColor 歷史紀錄字串區背景顏色
 * @param historyClearIconColor 歷史紀錄清除icon顏色
 * @param historyBackgroundColor 歷史紀錄區背景顏色
 * @param historyCellStyle 歷史記錄Cell樣式設定
 * @param searchEditTextStyle 搜尋輸入欄位樣式
 */
class SearchViewStyle(
    val backgroundColor: Int = R.color.search_backgroundColor,

    val title: Int = R.string.custom_group_kit_search_page_title,

    val titleColor: Int = android.R.color.white,

    val backgroundImageColor: Int = android.R.color.white,

    val popularSearchTitleBackgroundColor: Int = android.R.color.transparent,

    val popularSearchTitleTextColor: Int = R.color.search_result_title_textColor,

    val popularSearchBackgroundColor: Int = android.R.color.transparent,

    val popularStockCellStyle: PopularStockCellStyle = PopularStockCellStyle(),

    val searchBackgroundColor: Int = android.R.color.transparent,

    val searchResultCellStyle: SearchResultCellStyle = SearchResultCellStyle(),

    val searchResultTitleTextColor: Int = R.color.search_result_title_textColor,

    val searchResultTitleBackgroundColor: Int = android.R.color.transparent,

    val historyTitleTextColor: Int = R.color.search_result_title_textColor,

    val historyTitleBackgroundColor: Int = android.R.color.transparent,

    val historyClearIconColor: Int = android.R.color.white,

    val historyBackgroundColor: Int = android.R.color.transparent,

    val historyCellStyle: HistoryCellStyle = HistoryCellStyle(),

    val searchEditTextStyle: SearchEditTextStyle = SearchEditTextStyle()
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The stream totals 34 ints: 7 page values, 3 for popularStockCellStyle, 1 for
     * searchBackgroundColor, 5 for searchResultCellStyle, 6 more page values, 5 for
     * historyCellStyle and 7 for searchEditTextStyle.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeInt(backgroundColor)
            writeInt(title)
            writeInt(titleColor)
            writeInt(backgroundImageColor)
            writeInt(popularSearchTitleBackgroundColor)
            writeInt(popularSearchTitleTextColor)
            writeInt(popularSearchBackgroundColor)
            // Nested styles are written inline rather than through writeParcelable, so no class
            // name precedes them. They receive flags 0, which none of the shown writeToParcel
            // bodies reads.
            popularStockCellStyle.writeToParcel(this, 0)
            writeInt(searchBackgroundColor)
            searchResultCellStyle.writeToParcel(this, 0)
            writeInt(searchResultTitleTextColor)
            writeInt(searchResultTitleBackgroundColor)
            writeInt(historyTitleTextColor)
            writeInt(historyTitleBackgroundColor)
            writeInt(historyClearIconColor)
            writeInt(historyBackgroundColor)
            historyCellStyle.writeToParcel(this, 0)
            searchEditTextStyle.writeToParcel(this, 0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SearchViewStyle> = object : Parcelable.Creator<SearchViewStyle> {
            // Each argument consumes the next ints in stream order, and each nested CREATOR call
            // advances the parcel by its own count. For example, the readInt right after
            // PopularStockCellStyle lands on searchBackgroundColor only because that style reads
            // exactly three ints.
            override fun createFromParcel(source: Parcel): SearchViewStyle = SearchViewStyle(
                source.readInt(),
                source.readInt(),
                source.readInt(),
                source.readInt(),
                source.readInt(),
                source.readInt(),
                source.readInt(),
                PopularStockCellStyle.CREATOR.createFromParcel(source),
                source.readInt(),
                SearchResultCellStyle.CREATOR.createFromParcel(source),
                source.readInt(),
                source.readInt(),
                source.readInt(),
                source.readInt(),
                source.readInt(),
                source.readInt(),
                HistoryCellStyle.CREATOR.createFromParcel(source),
                SearchEditTextStyle.CREATOR.createFromParcel(source)
            )

            override fun newArray(size: Int): Array<SearchViewStyle?> = arrayOfNulls(size)
        }
    }
}
