/*
 * Frame layout that inflates a horizontally scrolling text row with left and right arrows and edge
 * masks, then restyles those decorations as scrolling happens. While attached to a window it
 * listens to the view tree's scroll events. Each event checks whether the inner scroll view can
 * still move either way. At an edge it greys that side's arrow and hides that side's mask. In
 * between, it whitens both arrows and shows both masks.
 */
package cmoney.com.boringchan.view.widget

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat

import cmoney.com.boringchan.R

class HorizontalScrollTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ViewTreeObserver.OnScrollChangedListener {

    /**
     * Both colours are resolved once, at construction.
     */
    private val colorWhite =
        ContextCompat.getColor(context, android.R.color.white)
    private val colorGray =
        ContextCompat.getColor(context, R.color.grey_9b9b9b)

    /**
     * Looks the text view up on every call; it exists because init inflates the layout into this
     * view.
     */
    fun setText(text: CharSequence) {
        val contentTextView = findViewById<TextView>(R.id.content_textView)
        contentTextView.text = text
    }

    init {
        // attachToRoot is true, so the inflated layout becomes this FrameLayout's child and
        // findViewById can reach its views.
        LayoutInflater.from(context).inflate(R.layout.widget_horizontal_scroll_indicator, this, true)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registered on attach and removed on detach, so the observer holds no reference to a view
        // that has left its window.
        viewTreeObserver.addOnScrollChangedListener(this)
    }

    override fun onDetachedFromWindow() {
        viewTreeObserver.removeOnScrollChangedListener(this)
        super.onDetachedFromWindow()
    }

    override fun onScrollChanged() {
        // canScrollHorizontally(-1) is false when no further leftward scroll is possible, i.e. at
        // the start; +1 tests the end.
        val isAtTheStart =
            !findViewById<HorizontalScrollView>(R.id.hsv_content_scrollView).canScrollHorizontally(-1)

        val isAtTheEnd =
            !findViewById<HorizontalScrollView>(R.id.hsv_content_scrollView).canScrollHorizontally(1)

        // The start check wins, so text short enough to fit only updates the left side. Only the
        // side just reached is greyed; the other keeps the state set by the last middle-position
        // event.
        if (isAtTheStart) {
            ImageViewCompat.setImageTintList(
                findViewById(R.id.left_arrow_imageView),
                ColorStateList.valueOf(colorGray)
            )
            findViewById<View>(R.id.mask_left_view).visibility = View.INVISIBLE
        } else if (isAtTheEnd) {
            ImageViewCompat.setImageTintList(
                findViewById(R.id.right_arrow_imageView),
                ColorStateList.valueOf(colorGray)
            )
            findViewById<View>(R.id.mask_right_view).visibility = View.INVISIBLE
        } else {
            ImageViewCompat.setImageTintList(
                findViewById(R.id.left_arrow_imageView),
                ColorStateList.valueOf(colorWhite)
            )
            ImageViewCompat.setImageTintList(
                findViewById(R.id.right_arrow_imageView),
                ColorStateList.valueOf(colorWhite)
            )
            findViewById<View>(R.id.mask_left_view).visibility = View.VISIBLE
            findViewById<View>(R.id.mask_right_view).visibility = View.VISIBLE
        }
    }
}
