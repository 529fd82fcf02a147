/*
 * A compound message-entry view that inflates view_input_message and copies optional XML
 * attributes onto the inner EditText and onto itself. Once attached to a window, a text watcher
 * turns text changes into the sendingButtonEnabled flag. Changes to that flag then drive the send
 * button's enabled state and tint. Layout attributes are applied once, during construction.
 */
package cmoney.com.boringchan.view.custom

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import cmoney.com.boringchan.R
import cmoney.com.boringchan.utility.DefaultTextWatcher

import io.reactivex.disposables.CompositeDisposable

import unnamed.observing

class MessageInputView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0,
        defStyleRes: Int = 0
) : RelativeLayout(context, attrs, defStyle, defStyleRes) {

    private val disposable = CompositeDisposable()

    /**
     * The send button starts disabled; its enabled state and tint follow this flag, blue when true
     * and white when false.
     */
    private var sendingButtonEnabled: Boolean by observing(false) {
        findViewById<ImageButton>(R.id.send_message_imageButton).isEnabled = sendingButtonEnabled
        if (sendingButtonEnabled) {
            findViewById<ImageButton>(R.id.send_message_imageButton).setColorFilter(ContextCompat.getColor(context, R.color.blue_6984a1))
        } else {
            findViewById<ImageButton>(R.id.send_message_imageButton).setColorFilter(Color.WHITE)
        }
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_input_message, this, true)

        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(
                    attrs,
                    R.styleable.MessageInputView, 0, 0
            )

            // A value of -1 means the attribute was absent, so the inflated background is kept.
            val backgroundResId = typedArray.getResourceId(R.styleable.MessageInputView_android_background, -1)
            if (backgroundResId != -1) {
                setBackgroundResource(backgroundResId)
            }

            // A missing hint or inputType attribute falls back to the value the layout already
            // gave the EditText.
            findViewById<EditText>(R.id.input_editText).hint = typedArray.getString(R.styleable.MessageInputView_android_hint) ?: findViewById<EditText>(R.id.input_editText).hint
            findViewById<EditText>(R.id.input_editText).inputType = typedArray.getInt(R.styleable.MessageInputView_android_inputType, findViewById<EditText>(R.id.input_editText).inputType)

            // Set text color
            val textColor = typedArray.getColor(R.styleable.MessageInputView_android_textColor, findViewById<EditText>(R.id.input_editText).currentTextColor)
            // When the attribute is absent, the default equals the current color, so no call is
            // made.
            if(textColor != findViewById<EditText>(R.id.input_editText).currentTextColor) {
                findViewById<EditText>(R.id.input_editText).setTextColor(textColor)
            }

            // Set hint text color
            val hintTextColorResId = typedArray.getResourceId(R.styleable.MessageInputView_android_textColorHint, findViewById<EditText>(R.id.input_editText).currentHintTextColor)
            if(hintTextColorResId != findViewById<EditText>(R.id.input_editText).currentHintTextColor) {
                findViewById<EditText>(R.id.input_editText).setHintTextColor(ContextCompat.getColor(context, hintTextColorResId))
            }

            // Set input field background
            val inputBackgroundResId = typedArray.getResourceId(5, -1)
            if(inputBackgroundResId != -1) {
                findViewById<EditText>(R.id.input_editText).background = ContextCompat.getDrawable(context, inputBackgroundResId)
            }

            // The TypedArray must not be read after this call.
            typedArray.recycle()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Any non-empty text, including whitespace, enables sending; empty or null text disables
        // it.
        findViewById<EditText>(R.id.input_editText).addTextChangedListener(DefaultTextWatcher { editable ->
            sendingButtonEnabled = !editable?.toString().isNullOrEmpty()
        })
    }

    override fun onDetachedFromWindow() {
        disposable.clear()
        super.onDetachedFromWindow()
    }

}
