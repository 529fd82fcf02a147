/*
 * Turns substrings of a TextView's text into clickable links and sets text colors from resources.
 * makeLinks pairs links[i] with clickableSpans[i], so clickableSpans must be at least as long as
 * links.
 */
package cmoney.com.boringchan.extension

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.widget.TextView

import androidx.core.content.ContextCompat

fun TextView.makeLinks(links: Array<String>, clickableSpans: Array<ClickableSpan>) {
    val spannableString = SpannableString(this.text)
    for (i in links.indices) {
        val clickableSpan = clickableSpans[i]
        val link = links[i]
        // Only the first occurrence is spanned; a link absent from the text gives -1 here, and
        // setSpan then throws.
        val startIndexOfLink = this.text.toString().indexOf(link)
        spannableString.setSpan(clickableSpan, startIndexOfLink, startIndexOfLink + link.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    this.highlightColor = Color.TRANSPARENT // prevent TextView change background when highlight
    // LinkMovementMethod routes touches to the ClickableSpans; without it the links never receive
    // clicks.
    this.movementMethod = LinkMovementMethod.getInstance()
    this.setText(spannableString, TextView.BufferType.SPANNABLE)
}

fun TextView.setCustomColor(resId: Int) = setTextColor(ContextCompat.getColor(context, resId))
