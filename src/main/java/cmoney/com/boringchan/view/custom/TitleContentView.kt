/*
 * Shows a title above a content text, taking the title text and size from XML attributes and
 * offering setters that fill, color or reset the content.
 */
package cmoney.com.boringchan.view.custom

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

import cmoney.com.boringchan.R
import cmoney.com.boringchan.utils.sspToDp

import kotlinx.android.synthetic.main.view_title_content.view.*

class TitleContentView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
  LinearLayout(context, attrs, defStyle) {

  init {
    View.inflate(context, R.layout.view_title_content, this)

    // Without attributes, as in code-built instances, the title text and size stay as the layout
    // defines them.
    if (attrs != null) {
      val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleContent, 0, 0)
      title_textView.text = typedArray.getString(R.styleable.TitleContent_title)

      val titleSize = typedArray.getDimensionPixelSize(R.styleable.TitleContent_titleSize, 0)
      // A missing or zero titleSize falls back to the _12ssp dimension via sspToDp, applied in the
      // default scaled-pixel unit; otherwise the value is already in pixels, so COMPLEX_UNIT_PX is
      // used.
      if (titleSize == 0) {
        title_textView.textSize = sspToDp(context, R.dimen._12ssp)
      } else {
        title_textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize.toFloat())
      }

      // The TypedArray is recycled only after its last read.
      typedArray.recycle()
    }
  }

  fun setContent(content: String?) {
    // Null or empty content shows "-", the same placeholder resetContent uses.
    if (content.isNullOrEmpty()) {
      textView_content.text = "-"
    } else {
      textView_content.text = content
    }
  }

  fun setContentColorRes(@ColorRes colorRes: Int) {
    textView_content.setTextColor(ContextCompat.getColor(context, colorRes))
  }

  fun setContentColor(@ColorInt colorInt: Int) {
    textView_content.setTextColor(colorInt)
  }

  // Undoes earlier setContent and color calls by restoring white text and the placeholder.
  fun resetContent() {
    textView_content.setTextColor(Color.WHITE)
    textView_content.text = "-"
  }

  fun setTitleColorRes(@ColorRes colorRes: Int) {
    title_textView.setTextColor(ContextCompat.getColor(context, colorRes))
  }
}
