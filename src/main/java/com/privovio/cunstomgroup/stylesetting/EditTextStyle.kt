/*
 * Holds resource IDs for an EditText's text, hint, background and border colors and its border
 * width, and applies them through appendStyleToView. The IDs travel through a Parcel in
 * declaration order and are resolved against the EditText's context when the style is applied.
 * Background and border change only when the view's current background is a GradientDrawable,
 * which is recolored in place rather than replaced.
 */
package com.privovio.cunstomgroup.stylesetting

import android.graphics.drawable.GradientDrawable
import android.os.Parcel
import android.os.Parcelable
import android.widget.EditText

import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat

import com.privovio.cunstomgroup.R

open class EditTextStyle(
    @ColorRes open val inputBorderColor: Int = android.R.color.transparent,
    @DimenRes open val inputBorderWidth: Int = R.dimen.default_editText_borderWidth,
    @ColorRes open val inputBackgroundColor: Int = R.color.edit_customGroup_group_name_editText_backgroundColor,
    @ColorRes open val inputHintTextColor: Int = R.color.edit_group_name_textColorHint,
    @ColorRes open val inputTextColor: Int = android.R.color.white
) : Parcelable {

    fun appendToView(editText: EditText) {}

    /**
     * Reads the five ints in the order writeToParcel writes them, so both sides must change
     * together.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(inputBorderColor)
        parcel.writeInt(inputBorderWidth)
        parcel.writeInt(inputBackgroundColor)
        parcel.writeInt(inputHintTextColor)
        parcel.writeInt(inputTextColor)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EditTextStyle> =
            object : Parcelable.Creator<EditTextStyle> {
                override fun createFromParcel(parcel: Parcel): EditTextStyle {
                    return EditTextStyle(parcel)
                }

                override fun newArray(size: Int): Array<EditTextStyle?> {
                    return arrayOfNulls(size)
                }
            }

        /**
         * Text and hint colors are always set. The existing background object gets the new fill
         * and, conditionally, a stroke.
         */
        fun appendStyleToView(editText: EditText, style: EditTextStyle) {
            editText.setTextColor(ContextCompat.getColor(editText.context, style.inputTextColor))
            editText.setHintTextColor(ContextCompat.getColor(editText.context, style.inputHintTextColor))

            val background = editText.background
            (background as? GradientDrawable)?.also { gradientDrawable ->
                gradientDrawable.setColor(ContextCompat.getColor(editText.context, style.inputBackgroundColor))
                // The test compares the resource ID, not the resolved color. The default
                // android.R.color.transparent skips the stroke, while another resource that
                // resolves to a transparent color still sets one. The stroke width is the
                // dimension in pixels, truncated to an int.
                ContextCompat.getColor(editText.context, style.inputBorderColor).takeIf {
                    style.inputBorderColor != android.R.color.transparent
                }?.also { color ->
                    gradientDrawable.setStroke(editText.context.resources.getDimension(style.inputBorderWidth).toInt(), color)
                }
            }
        }
    }
}
