/*
 * An integer input with unit and header labels, where mValue holds the last parsed number and
 * valueSubject emits the field text as strings. Typing goes through the TextWatcher from
 * setListeners, and value and setFirstValue write the field from code, which runs that watcher
 * too.
 */
package cmoney.com.boringchan.view.custom

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import io.reactivex.subjects.PublishSubject

import cmoney.com.boringchan.R

import kotlinx.android.synthetic.main.view_integer_input.view.*

import unnamed.observing

class IntegerInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {


    private var unit: String? by observing(null) {
        unit_textView.text = unit
    }
    private var header: String? by observing(null) {
        header_textView.text = header
    }
    private var mValue: Int = 0
    var value: Int
        get() = mValue
        set(value) {
            // When the watcher is attached, setText already parses and emits the text, so
            // subscribers receive the same string again here.
            input_editText.setText(value.toString())
            valueSubject.onNext(value.toString())
            mValue = value
        }
    fun setFirstValue(value: Int) {
        // Zero is skipped, and a field that already has text is left as it is, so input already
        // present is not replaced.
        if (value == 0) return
        if (input_editText.text.isNullOrEmpty()) {
            input_editText.setText(value.toString())
            mValue = value
        }
    }

    private var MIN_VALUE = 0
    private val MAX_VALUE = 10000 //不酷的預設最大數值
    val valueSubject = PublishSubject.create<String>()!!

    init {
        View.inflate(context, R.layout.view_integer_input, this)
        if (attrs != null) {
            with(context.obtainStyledAttributes(attrs, R.styleable.IntegerInputView, 0, 0)) {
                unit = getString(R.styleable.IntegerInputView_unit)
                // The header is written straight to the text view rather than through the header
                // property. recycle hands the TypedArray back once both attributes are read.
                header_textView.text = getResourceId(R.styleable.IntegerInputView_header, R.string.empty)
                    .let { resources.getText(it) }
                recycle()
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // onFinishInflate runs only when this view is inflated from an XML layout, so a view built
        // in code gets no watcher.
        setListeners()
    }

    private fun setListeners() {
        // Listen editText value change
        input_editText.addTextChangedListener(object : TextWatcher {

            //暫存前一次數字
            var preValue: String? = null
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                preValue = s.toString()
            }

            override fun onTextChanged(
                input: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                if (input == null) return
                // A cleared field sets mValue to 0 and emits "0", while the field itself shows no
                // text.
                if (input.isEmpty()) {
                    mValue = 0
                    valueSubject.onNext(mValue.toString())
                    return
                } else {
                    // Text that is not a valid Int, such as a number beyond Int range, keeps the
                    // previous value.
                    mValue = input.toString().toIntOrNull() ?: return
                }
                // The raw text is emitted rather than mValue, so typing "007" sets mValue to 7 but
                // emits "007".
                valueSubject.onNext(input.toString())
            }
        })
    }
}
