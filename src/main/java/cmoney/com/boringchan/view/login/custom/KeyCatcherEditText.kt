/*
 * Turns three end-of-editing events (back released ahead of the keyboard, the action key, focus
 * loss) into one text callback, and each override still runs the normal handling.
 */
package cmoney.com.boringchan.view.login.custom

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.KeyEvent

import androidx.appcompat.widget.AppCompatEditText

/**
 * An EditText that tells when typing is finished: the keyboard's action key, the back key that
 * closes the keyboard, or the field losing focus each hand the current text to the listener.
 */
class KeyCatcherEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    /**
     * Null until set; while null, finishTyping does nothing.
     */
    private var finishTypingListener: ((String) -> Unit)? = null

    /**
     * Replaces the previous listener.
     */
    fun setFinishTypingListener(listener: (String) -> Unit) {
        finishTypingListener = listener
    }

    // The back key reaches the field before the keyboard closes.
    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        // Only ACTION_UP is handled, so one press reports once rather than on both down and up.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            finishTyping()
        }
        return super.onKeyPreIme(keyCode, event)
    }

    override fun onEditorAction(actionCode: Int) {
        finishTyping()
        // The listener may fire more than once for one edit, for instance on the action key and
        // then again on focus loss.
        super.onEditorAction(actionCode)
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        if (!focused) {
            finishTyping()
        }
    }

    private fun finishTyping() {
        finishTypingListener?.invoke(text.toString())
    }
}
