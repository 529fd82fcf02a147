/*
 * Holds resource IDs for a button's background, text and border colors in three states, plus one
 * shared border width, and applies them to views. The ten ints travel through a Parcel in a fixed
 * order. They are resolved against the view's context only when setBackground or setText runs.
 * setBackground recolors three shape drawables through setBackgroundColorAndStroke and combines
 * them into a StateListDrawable, while setText builds a ColorStateList with the same three state
 * sets, so background and text switch together.
 */
package com.privovio.cunstomgroup.stylesetting

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.widget.Button

import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

import com.privovio.cunstomgroup.R

class ButtonStyleSetting @JvmOverloads constructor(
    @ColorRes val enableBackgroundColor: Int = R.color.default_enable_button_backgroundColor,
    @ColorRes val activeBackgroundColor: Int = R.color.default_active_button_backgroundColor,
    @ColorRes val unableBackgroundColor: Int = R.color.default_unable_button_backgroundColor,
    @ColorRes val enableTextColor: Int = R.color.default_enable_button_textColor,
    @ColorRes val activeTextColor: Int = R.color.default_active_button_textColor,
    @ColorRes val unableTextColor: Int = R.color.default_unable_button_textColor,
    @ColorRes val enableBorderColor: Int = R.color.default_enable_button_borderColor,
    @ColorRes val activeBorderColor: Int = R.color.default_active_button_borderColor,
    @ColorRes val unableBorderColor: Int = R.color.default_unable_button_borderColor,
    @DimenRes val borderWidth: Int = R.dimen.default_button_borderWidth
) : Parcelable {

    /**
     * Reads the ten ints in exactly the order writeToParcel writes them; reordering either side
     * would silently move IDs into the wrong fields, such as a border color landing in a
     * background slot.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()
    )

    /**
     * Writes the raw resource IDs, which the reading side resolves later against its own context.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(enableBackgroundColor)
        parcel.writeInt(activeBackgroundColor)
        parcel.writeInt(unableBackgroundColor)
        parcel.writeInt(enableTextColor)
        parcel.writeInt(activeTextColor)
        parcel.writeInt(unableTextColor)
        parcel.writeInt(enableBorderColor)
        parcel.writeInt(activeBorderColor)
        parcel.writeInt(unableBorderColor)
        parcel.writeInt(borderWidth)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ButtonStyleSetting> =
            object : Parcelable.Creator<ButtonStyleSetting> {
                override fun createFromParcel(parcel: Parcel): ButtonStyleSetting {
                    return ButtonStyleSetting(parcel)
                }

                override fun newArray(size: Int): Array<ButtonStyleSetting?> {
                    return arrayOfNulls(size)
                }
            }

        /**
         * If any of the three drawable lookups yields null, the method returns before touching the
         * button. Drawables that are not GradientDrawables still go into the state list, but
         * without recoloring.
         */
        fun setBackground(
            button: View,
            styleSetting: ButtonStyleSetting,
            @DrawableRes activeShapeRes: Int,
            @DrawableRes enableShapeRes: Int,
            @DrawableRes unableShapeRes: Int
        ) {
            // Drawables of one resource share their state, so each is mutated before it is
            // recolored below; other users of the same resource keep their colors.
            val activeDrawable = ContextCompat.getDrawable(button.context, activeShapeRes)?.mutate()
                ?: return
            val enableDrawable = ContextCompat.getDrawable(button.context, enableShapeRes)?.mutate()
                ?: return
            val unableDrawable = ContextCompat.getDrawable(button.context, unableShapeRes)?.mutate()
                ?: return

            activeDrawable.let {
                setBackgroundColorAndStroke(
                    button.context,
                    enableDrawable,
                    styleSetting.enableBackgroundColor,
                    styleSetting.enableBorderColor,
                    styleSetting.borderWidth
                )

                setBackgroundColorAndStroke(
                    button.context,
                    activeDrawable,
                    styleSetting.activeBackgroundColor,
                    styleSetting.activeBorderColor,
                    styleSetting.borderWidth
                )

                setBackgroundColorAndStroke(
                    button.context,
                    unableDrawable,
                    styleSetting.unableBackgroundColor,
                    styleSetting.unableBorderColor,
                    styleSetting.borderWidth
                )

                // A StateListDrawable uses the first entry whose states all match, so entries run
                // from most to least specific. For example, a button that is disabled and pressed
                // fails the first two entries, because both require enabled, and gets the unable
                // look.
                StateListDrawable().apply {
                    addState(
                        intArrayOf(android.R.attr.state_enabled, android.R.attr.state_pressed),
                        activeDrawable
                    )
                    addState(
                        intArrayOf(android.R.attr.state_enabled, -android.R.attr.state_pressed),
                        enableDrawable
                    )
                    addState(
                        intArrayOf(-android.R.attr.state_enabled),
                        unableDrawable
                    )
                }.also {
                    button.background = it
                }
            }
        }

        /**
         * Sets the fill and, when the resolved stroke color is nonzero, a stroke whose pixel width
         * is truncated to an int; for example, 1dp at density 1.5 gives 1.5, which becomes 1.
         */
        private fun setBackgroundColorAndStroke(
            context: Context,
            drawable: Drawable,
            @ColorRes backgroundColor: Int,
            @ColorRes strokeColor: Int,
            @DimenRes strokeWidth: Int
        ) {
            (drawable as? GradientDrawable)?.also { gradientDrawable ->
                gradientDrawable.setColor(ContextCompat.getColor(context, backgroundColor))
                // A fully transparent stroke color means no border
                ContextCompat.getColor(context, strokeColor).takeIf {
                    // Only a resolved int of exactly 0 skips the stroke; any other color,
                    // including other zero-alpha values, sets one.
                    it != 0
                }?.also { color ->
                    gradientDrawable.setStroke(
                        context.resources.getDimension(strokeWidth).toInt(),
                        color
                    )
                }
            }
        }

        /**
         * Each row of states pairs with the color at the same index, in the same order as
         * setBackground.
         */
        fun setText(button: Button, styleSetting: ButtonStyleSetting) {
            val states = arrayOf(
                intArrayOf(android.R.attr.state_enabled, android.R.attr.state_pressed),
                intArrayOf(android.R.attr.state_enabled, -android.R.attr.state_pressed),
                intArrayOf(-android.R.attr.state_enabled)
            )
            val colors = intArrayOf(
                ContextCompat.getColor(button.context, styleSetting.activeTextColor),
                ContextCompat.getColor(button.context, styleSetting.enableTextColor),
                ContextCompat.getColor(button.context, styleSetting.unableTextColor)
            )

            // ColorStateList also takes the first matching row, so a disabled button shows
            // unableTextColor whether or not it is pressed.
            ColorStateList(states, colors).apply {
                button.setTextColor(this)
            }
        }
    }
}
