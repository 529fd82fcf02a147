/*
 * Renders a TextView with a rounded-rectangle background whose fill, border and corner radius come
 * from XML attributes and can be changed at runtime. Attributes are read once at construction into
 * four fields. onDraw turns them into one reused GradientDrawable and sets it as the background.
 * The two setters update a field and then invalidate, so the next draw applies the change.
 */
package com.privovio.kotlinbackendlib.CustomView

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.TextView
import com.privovio.kotlinbackendlib.R

@SuppressLint("AppCompatCustomView")
class RadiusTextView : TextView {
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

    private fun initial(attrs: AttributeSet?) {
        val array =
            context.obtainStyledAttributes(attrs, R.styleable.CustomStyle)
        fBorderWidth =
            array.getDimensionPixelSize(R.styleable.CustomStyle_customBorderWidth, 0)
        fBorderColor = array.getColor(R.styleable.CustomStyle_customBorderColor, 0)
        fBorderRadius =
            array.getDimensionPixelSize(R.styleable.CustomStyle_customBorderRadius, 0)
        fRadiusBackgroundColor =
            array.getColor(R.styleable.CustomStyle_customBackgroundColor, 0)
        // Recycling returns the TypedArray to the pool, so no reads may follow this line.
        array.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        // If every field is 0 the drawable is not reapplied. Setting both colors back to 0 with
        // zero width and radius therefore leaves the last background in place.
        if (fRadiusBackgroundColor != 0 || fBorderRadius != 0 || fBorderWidth != 0 || fBorderColor != 0) {
            fDrawable.shape = GradientDrawable.RECTANGLE
            fDrawable.setColor(fRadiusBackgroundColor)
            fDrawable.setStroke(fBorderWidth, fBorderColor)
            fDrawable.cornerRadius = fBorderRadius.toFloat()
            background = fDrawable
        }
        super.onDraw(canvas)
    }

    fun setBorderColor(color: Int) {
        fBorderColor = color
        invalidate()
    }

    fun setCustomBackgroundColor(color: Int) {
        fRadiusBackgroundColor = color
        invalidate()
    }
}
