/*
 * Draws a drawable as a divider after list items and reserves matching space for it, with insets
 * along the divider's length. The constructor resolves the drawable and one padding dimension,
 * which it applies to all four sides; the public padding fields can then be changed one by one.
 * getItemOffsets leaves room below each item in vertical lists or to its right in horizontal ones,
 * and onDraw paints the drawable into that room for the visible children.
 */
package com.privovio.cunstomgroup.recyclerview.search

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.HORIZONTAL
import androidx.recyclerview.widget.RecyclerView.VERTICAL
import com.privovio.cunstomgroup.R
import kotlin.math.roundToInt

/**
 * 可調整內距，及設定shape的divider
 */
class PaddingDividerItemDecoration(
    context: Context,
    @DrawableRes drawable: Int,
    @RecyclerView.Orientation orientation: Int,
    @DimenRes paddingRes: Int = R.dimen.default_divider_zero_padding
) : RecyclerView.ItemDecoration() {

    /**
     * Nullable because ContextCompat.getDrawable can return null; with no drawable, nothing is
     * drawn and all offsets are zero.
     */
    private var _divider: Drawable?
    private var _orientation: Int
    /**
     * A scratch rectangle reused for each child, so drawing allocates no new Rect per child.
     */
    private var _bounds: Rect

    var paddingLeft = 0
    var paddingRight = 0
    var paddingTop = 0
    var paddingBottom = 0

    init {
        _divider = ContextCompat.getDrawable(context, drawable)
        _orientation = orientation
        _bounds = Rect()
        // getDimension returns pixels as a float, and toInt truncates it, so 8.75 becomes 8.
        val padding = context.resources.getDimension(paddingRes).toInt()
        paddingLeft = padding
        paddingRight = padding
        paddingTop = padding
        paddingBottom = padding
    }

    fun setDrawable(drawable: Drawable) {
        _divider = drawable
    }

    fun setOrientation(@RecyclerView.Orientation orientation: Int) {
        require(orientation == HORIZONTAL || orientation == VERTICAL) {
            "Invalid orientation. It should be either HORIZONTAL or VERTICAL"
        }
        _orientation = orientation
    }

    @Suppress("UNUSED_PARAMETER")
    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.layoutManager == null || _divider == null) return
        if (_orientation == HORIZONTAL) {
            drawHorizontal(c, parent)
        } else {
            drawVertical(c, parent)
        }
    }

    private fun drawVertical(canvas: Canvas, parent: RecyclerView) {
        // Copied to a local because Kotlin cannot smart-cast a mutable property to non-null.
        val dividerCopy = _divider ?: return

        canvas.save()
        val left: Int
        val right: Int
        // With clipToPadding, the line is inset by the parent's padding plus this padding and
        // clipped to the padded area: a width of 1080, parent padding of 16 and padding of 24 give
        // left 40 and right 1040.
        if (parent.clipToPadding) {
            left = parent.paddingLeft + paddingLeft
            right = parent.width - parent.paddingRight - paddingRight
            canvas.clipRect(left, parent.paddingTop, right,
                parent.height - parent.paddingBottom)
        } else {
            left = 0 + paddingLeft
            right = parent.width - paddingRight
        }

        // The last visible child gets no divider drawn, although getItemOffsets still reserves
        // space for it.
        val children: Int = parent.childCount - 1
        for (i in 0 until children) {
            val child = parent.getChildAt(i)
            parent.getDecoratedBoundsWithMargins(child, _bounds)
            // Adding translationY keeps the divider with its child during item animations; the
            // line fills the bottom intrinsicHeight pixels of the decorated bounds, so bottom 200
            // and height 2 draw from 198 to 200.
            val bottom = _bounds.bottom + child.translationY.roundToInt()
            val top: Int = bottom - dividerCopy.intrinsicHeight
            dividerCopy.setBounds(left, top, right, bottom)
            dividerCopy.draw(canvas)
        }
        canvas.restore()
    }

    private fun drawHorizontal(canvas: Canvas, parent: RecyclerView) {
        val dividerCopy = _divider ?: return

        canvas.save()
        val top: Int
        val bottom: Int
        if (parent.clipToPadding) {
            top = parent.paddingTop + paddingTop
            bottom = parent.height - parent.paddingBottom - paddingBottom
            canvas.clipRect(parent.paddingLeft,
                top,
                parent.width - parent.paddingRight,
                bottom)
        } else {
            top = 0 + paddingTop
            bottom = parent.height - paddingBottom
        }

        val children: Int = parent.childCount - 1
        for (i in 0 until children) {
            val child = parent.getChildAt(i)
            // Mirrors drawVertical turned sideways: the line fills the rightmost intrinsicWidth
            // pixels, shifted by translationX.
            parent.layoutManager?.getDecoratedBoundsWithMargins(child, _bounds)
            val right = _bounds.right + child.translationX.roundToInt()
            val left: Int = right - dividerCopy.intrinsicWidth
            dividerCopy.setBounds(left, top, right, bottom)
            dividerCopy.draw(canvas)
        }

        canvas.restore()
    }

    @Suppress("UNUSED_PARAMETER")
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val dividerCache = _divider
        if (dividerCache == null) {
            outRect.set(0, 0, 0, 0)
            return
        }

        if (_orientation == VERTICAL) {
            outRect.set(0, 0, 0, dividerCache.intrinsicHeight)
        } else {
            outRect.set(0, 0, dividerCache.intrinsicWidth, 0)
        }
    }

}
