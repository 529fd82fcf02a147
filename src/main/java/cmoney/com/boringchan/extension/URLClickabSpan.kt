/*
 * A ClickableSpan that pushes its URL to onClickSubject instead of opening it, so the handling is
 * left to subscribers.
 */
package cmoney.com.boringchan.extension

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import androidx.core.content.ContextCompat

import cmoney.com.boringchan.R

import io.reactivex.subjects.PublishSubject

class URLClickabSpan(context: Context, private val urlString: String) : ClickableSpan() {

    var isUnderlineText: Boolean = false
    /**
     * Both styling fields are read in updateDrawState, so changes show on the next redraw.
     */
    var linkedTextColor: Int = ContextCompat.getColor(context, R.color.blue_url_link)

    /**
     * PublishSubject replays nothing, so only observers subscribed at click time receive the URL.
     */
    val onClickSubject: PublishSubject<String> = PublishSubject.create()

    override fun onClick(widget: View) {
        onClickSubject.onNext(urlString)
    }

    override fun updateDrawState(ds: TextPaint) {
        // The super call applies the default link color and underline; the next two lines override
        // both.
        super.updateDrawState(ds)
        ds.isUnderlineText = isUnderlineText
        ds.color = linkedTextColor
    }
}
