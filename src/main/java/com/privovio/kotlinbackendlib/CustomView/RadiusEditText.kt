/*
 * Draws an EditText over a rounded-rectangle background built from four XML attributes: border
 * width, border color, corner radius and fill color. The constructors that receive attributes read
 * them once into fields, while the one-argument constructor leaves all four at zero. Every onDraw
 * pass rebuilds one shared GradientDrawable from the fields and installs it as the background.
 */
package com.privovio.kotlinbackendlib.CustomView

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.EditText
import com.privovio.kotlinbackendlib.R

@SuppressLint("AppCompatCustomView")
class RadiusEditText : EditText {
    private val fDrawable = GradientDrawable()
    private var fRadiusBackgroundColor = 0
    private var fBorderWidth = 0
    private var fBorderColor = 0
    private var fBorderRadius = 0

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initial(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initial(attrs)
    }

    /**
     * Missing attributes read as 0, which is also the value onDraw treats as unset.
     */
    private fun initial(attrs: AttributeSet) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.CustomStyle)
        fBorderWidth =
            array.getDimensionPixelSize(R.styleable.CustomStyle_customBorderWidth, 0)
        fBorderColor = array.getColor(R.styleable.CustomStyle_customBorderColor, 0)
        fBorderRadius =
            array.getDimensionPixelSize(R.styleable.CustomStyle_customBorderRadius, 0)
        fRadiusBackgroundColor =
            array.getColor(R.styleable.CustomStyle_customBackgroundColor, 0)
    }

    override fun onDraw(canvas: Canvas) {
        // With all four fields at 0 the existing background is kept; any single nonzero value,
        // e.g. only a 4px border, replaces it, and the fill is then color 0, fully transparent.
        if (fRadiusBackgroundColor != 0 || fBorderRadius != 0 || fBorderWidth != 0 || fBorderColor != 0) {
            fDrawable.shape = GradientDrawable.RECTANGLE
            fDrawable.setColor(fRadiusBackgroundColor)
            fDrawable.setStroke(fBorderWidth, fBorderColor)
            fDrawable.cornerRadius = fBorderRadius.toFloat()
            background = fDrawable
        }
        super.onDraw(canvas)
    }
}
