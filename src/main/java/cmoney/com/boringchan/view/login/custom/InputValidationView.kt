/*
 * Combines a title, an input field and an error line into one vertical widget, set up from XML
 * attributes when inflated. Text the user finishes typing flows out through inputText once the
 * view is attached. Callers push results back in through validationResult, which shows or hides
 * the error line, and through setInputText, which writes a value into the field. Both paths act on
 * the same inner edit text, looked up by id on each use.
 */
package cmoney.com.boringchan.view.login.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import cmoney.com.boringchan.R
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject

class InputValidationView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0, defStyleRes: Int = 0)
    : LinearLayout(context, attrs, defStyle, defStyleRes) {

    /**
     * Outcome handed to validationResult; a Failed with an empty reason displays the same as
     * Success.
     */
    sealed class ValidationResult {
        object Success : ValidationResult()
        class Failed(val reason: String) : ValidationResult() {
            /**
             * Resolves the reason from a string resource right away, so the text is fixed when the
             * object is built.
             */
            constructor(context: Context, reasonResId: Int) : this(context.getString(reasonResId))
        }
    }

    /**
     * Gets a value only when the inner field's finish-typing listener fires; as a BehaviorSubject,
     * a late subscriber receives the latest value at once.
     */
    val inputText = BehaviorSubject.create<String>()

    private val disposable = CompositeDisposable()

    init {
        LayoutInflater.from(context).inflate(R.layout.input_validation_view, this, true)
        orientation = VERTICAL

        // When built in code without attrs, no XML attribute is read and the error line keeps
        // whatever visibility the layout gives it.
        if (attrs != null) {
            val attrsArray = context.obtainStyledAttributes(attrs, R.styleable.InputValidationView, 0, 0)

            // styleable index 6: title
            findViewById<TextView>(R.id.title_textView).apply {
                text = attrsArray.getString(6)
            }

            // styleable index 3: hint
            findViewById<KeyCatcherEditText>(R.id.input_editText).apply {
                hint = attrsArray.getString(3)
            }

            // styleable index 0: inputType
            findViewById<KeyCatcherEditText>(R.id.input_editText).apply {
                // Keeps the layout's input type when the attribute is absent.
                inputType = attrsArray.getInt(0, inputType)
            }

            // INVISIBLE rather than GONE keeps the line's space reserved, so the layout does not
            // jump when an error appears.
            findViewById<TextView>(R.id.error_textView).apply {
                visibility = View.INVISIBLE
            }

            // Recycled only after every read above, since a recycled TypedArray must not be read.
            attrsArray.recycle()
        }
    }

    /**
     * 驗證結果
     *
     * 成功 -> 隱藏顯失敗原因的textView
     * 失敗 -> 顯示失敗原因
     */
    var validationResult: ValidationResult = ValidationResult.Success
        set(value) {
            when (value) {
                is ValidationResult.Success -> {
                    findViewById<TextView>(R.id.error_textView).apply {
                        visibility = View.INVISIBLE
                    }
                }
                is ValidationResult.Failed -> {
                    // An empty reason hides the line, so Failed("") looks the same as Success.
                    if (value.reason.isEmpty()) {
                        findViewById<TextView>(R.id.error_textView).apply {
                            visibility = View.INVISIBLE
                        }
                    } else {
                        findViewById<TextView>(R.id.error_textView).apply {
                            text = value.reason
                            visibility = View.VISIBLE
                        }
                    }
                }
            }

            // Stored after the UI update; the getter just returns the last value assigned.
            field = value
        }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        findViewById<KeyCatcherEditText>(R.id.input_editText).apply {
            // Registered on each attach so every finished entry is forwarded into inputText.
            setFinishTypingListener { inputText.onNext(it) }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        disposable.clear()
    }

    fun setInputText(input: String?) {
        findViewById<KeyCatcherEditText>(R.id.input_editText).apply {
            // Skips setText when the content already matches, for example when a value typed here
            // is echoed back; a null input never matches and clears the field.
            if (text.toString() != input) {
                setText(input)
            }
        }
    }


}
