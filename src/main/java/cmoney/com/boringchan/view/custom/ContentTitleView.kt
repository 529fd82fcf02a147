/*
 * A title and content text pair inflated from view_content_title. XML attributes set the title
 * text and size. The setters recolor the title and content, and the content shows "-" whenever it
 * has nothing to display.
 */
package cmoney.com.boringchan.view.custom

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat

import cmoney.com.boringchan.R
import cmoney.com.boringchan.utils.sspToDp

import kotlinx.android.synthetic.main.view_content_title.view.*

class ContentTitleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    LinearLayout(context, attrs, defStyle) {

    init {
        View.inflate(context, R.layout.view_content_title, this)

        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ContentTitle, 0, 0)

            // Indexes 0 and 1 follow the attribute order of the ContentTitle styleable.
            val title = typedArray.getString(0)
            title_textView.text = title

            val titleSize = typedArray.getDimensionPixelSize(1, 0)
            // A size of 0 is taken to mean the attribute is absent, so the title falls back to the
            // 12ssp dimension converted by sspToDp. Any other size is applied as raw pixels.
            if (titleSize == 0) {
                title_textView.textSize = sspToDp(context, R.dimen._12ssp)
            } else {
                title_textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize.toFloat())
            }

            typedArray.recycle()
        }
    }

    fun setContent(content: String?) {
        // Null and empty content both show the placeholder dash, so the row never appears blank.
        if (content == null || content.isEmpty()) {
            textView_content.text = "-"
        } else {
            textView_content.text = content
        }
    }

    // This takes a color resource id, not a color value. Pass resolved colors to setContentColor
    // instead.
    fun setContentColorRes(resId: Int) {
        textView_content.setTextColor(ContextCompat.getColor(context, resId))
    }

    fun setContentColor(@ColorInt color: Int) {
        textView_content.setTextColor(color)
    }

    // Restores white text and the placeholder together, which undoes both setContent and either
    // content color setter.
    fun resetContent() {
        textView_content.setTextColor(Color.WHITE)
        textView_content.text = "-"
    }

    fun setTitleColorRes(resId: Int) {
        title_textView.setTextColor(ContextCompat.getColor(context, resId))
    }
}
