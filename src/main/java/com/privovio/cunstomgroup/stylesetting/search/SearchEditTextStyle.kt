/*
 * Extends EditTextStyle with start and clear icon IDs for the search field and gives it its own
 * parcel layout of seven ints: the five overridden base properties first, then the two icons.
 * CREATOR rebuilds the object from those ints in constructor order. appendStyleToView applies the
 * base styling before setting the start icon.
 */
package com.privovio.cunstomgroup.stylesetting.search

import android.os.Parcel
import android.os.Parcelable
import android.widget.EditText

import com.privovio.cunstomgroup.R
import com.privovio.cunstomgroup.stylesetting.EditTextStyle

/**
 * 搜尋輸入欄位樣式
 * @param inputStartIcon 輸入欄位左側icon
 * @param inputClearIcon 輸入欄位清除icon
 */
class SearchEditTextStyle (
    override val inputBorderColor: Int = android.R.color.transparent,
    override val inputBorderWidth: Int = R.dimen.default_editText_borderWidth,
    override val inputBackgroundColor: Int = R.color.search_editText_backgroundTint,
    override val inputHintTextColor: Int = R.color.search_editText_textColorHint,
    override val inputTextColor: Int = android.R.color.white,
    val inputStartIcon: Int = R.drawable.ic_search,
    val inputClearIcon: Int = R.drawable.ic_search_clear
): EditTextStyle() {
    /**
     * Writes all seven values here without calling the base class, so this block alone defines the
     * layout that createFromParcel reads back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeInt(inputBorderColor)
            writeInt(inputBorderWidth)
            writeInt(inputBackgroundColor)
            writeInt(inputHintTextColor)
            writeInt(inputTextColor)
            writeInt(inputStartIcon)
            writeInt(inputClearIcon)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SearchEditTextStyle> = object : Parcelable.Creator<SearchEditTextStyle> {
            override fun createFromParcel(source: Parcel): SearchEditTextStyle = SearchEditTextStyle(
                source.readInt(),
                source.readInt(),
                source.readInt(),
                source.readInt(),
                source.readInt(),
                source.readInt(),
                source.readInt()
            )
            override fun newArray(size: Int): Array<SearchEditTextStyle?> = arrayOfNulls(size)
        }

        /**
         * The cast makes the first call bind to an overload that takes an EditTextStyle rather
         * than recursing into this one. The icon is set afterward and replaces any compound
         * drawables on all four sides, with 0 meaning none on top, right and bottom.
         */
        fun appendStyleToView(editText: EditText, editStyle: SearchEditTextStyle) {
            appendStyleToView(editText, editStyle as EditTextStyle)
            editText.setCompoundDrawablesWithIntrinsicBounds(editStyle.inputStartIcon, 0, 0, 0)
        }

    }
}
