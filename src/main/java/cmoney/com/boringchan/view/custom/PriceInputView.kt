/*
 * A price entry widget: an EditText between minus and plus buttons, with accepted values pushed to
 * priceSubject as text. mPrice is the shared numeric state. The buttons step it by a size-based
 * tier and write it back through setPrice. The text watcher rewrites invalid typing (extra
 * decimals, a bare dot, a leading zero, out-of-range numbers) and stores valid values in mPrice.
 * Listeners are attached in onFinishInflate, after the layout inflated in init has created the
 * views.
 */
package cmoney.com.boringchan.view.custom

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatEditText
import cmoney.com.boringchan.R
import cmoney.com.boringchan.extension.hideSoftInput
import io.reactivex.subjects.PublishSubject
import kotlinx.android.synthetic.main.view_input_price.view.*
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class PriceInputView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {
    /**
     * Emits from both setPrice and the text watcher, so one setPrice call can emit more than once.
     */
    val priceSubject: PublishSubject<String> = PublishSubject.create()
    private var mPrice: Double = 0.0

    init {
        inflate(context, R.layout.view_input_price, this)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        setListeners()
    }

    fun setPrice(price: String) {
        val p = formatPrice(price)
        // setText runs the text watcher synchronously, so mPrice and priceSubject may already be
        // updated before the explicit emit below.
        input_editText.setText(p)
        priceSubject.onNext(p)
        // mPrice takes the unformatted argument, not the two-decimal text shown; non-numeric input
        // leaves mPrice unchanged.
        price.toDoubleOrNull()?.also { mPrice = it }
    }

    /**
     * Returns "" for unparsable text and clamps 10000 and above to "9999.99". Otherwise it prints
     * up to two decimals with a US dot separator and no trailing zeros, e.g. "12.3456" gives
     * "12.35" and "5.0" gives "5".
     */
    private fun formatPrice(price: String): String {
        val value = price.toDoubleOrNull()
        return when {
            value == null -> ""
            value >= 10000 -> "9999.99"
            else -> {
                val fPrice = DecimalFormat("###.##", DecimalFormatSymbols(Locale.US))
                fPrice.format(value)
            }
        }
    }

    private fun setListeners() {

        // Step size grows with the price: 7.2 steps by 0.01, 49.98 by 0.05 (plus gives 50.03), 750
        // by 1.0, and 1000 or more by 5.0.
        val getPriceChangeRange = {
            when {
                mPrice < 10 -> 0.01
                mPrice < 50 -> 0.05
                mPrice < 100 -> 0.1
                mPrice < 500 -> 0.5
                mPrice < 1000 -> 1.0
                else -> 5.0
            }
        }

        minus_button.setOnClickListener {
            // Stepping down is skipped at 0.01 or below; under 10 the step is 0.01, so the price
            // stops near zero.
            if (mPrice > 0.01) {
                mPrice -= getPriceChangeRange()
                setPrice(mPrice.toString())
                input_editText.clearFocus()
                hideSoftInput()
            }
        }

        plus_button.setOnClickListener {
            // Below 9995 even a 5.0 step stays under 10000; formatPrice would clamp anything at or
            // over 10000 to 9999.99 anyway.
            if (mPrice < 9995) {
                mPrice += getPriceChangeRange()
                setPrice(mPrice.toString())
                input_editText.clearFocus()
                hideSoftInput()
            }
        }

        input_editText.addTextChangedListener(object : TextWatcher {

            private val MAX_VALUE = 10000.00
            private val MIN_VALUE = 0.00

            private val DECIMAL_DIGITS = 2
            private val editText = input_editText
            private var beforeText = ""
            override fun afterTextChanged(s: Editable?) {

            }

            // Snapshot used to restore the field when the new value is out of range.
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                beforeText = s.toString()
            }

            override fun onTextChanged(input: CharSequence?, start: Int, before: Int, count: Int) {
                if (input == null) {
                    return
                }

                // inputChar carries the possibly corrected text into the range check; each setText
                // below re-enters this watcher with the corrected text.
                var inputChar = input

                // check for more than 2 digits in decimal places
                if (input.toString().contains(".")) {
                    // Counts characters after the dot: "12.345" has length 6 and dot index 2, so 3
                    // digits, which are truncated to "12.34".
                    val digits = input.length - 1 - input.toString().indexOf(".")

                    if (digits > DECIMAL_DIGITS) {

                        inputChar = input.subSequence(
                            0,
                            input.toString().indexOf(".") + DECIMAL_DIGITS + 1
                        ).toString()

                        editText.setText(inputChar)
                        editText.setSelection(inputChar.length)
                    }

                }

                // check for disallowed starter decimal point
                if (input.trim().substring(0) == ".") {
                    // Only a field holding just "." is rewritten, becoming "0." with the cursor
                    // placed after the dot.
                    inputChar = "0${input}"
                    editText.setText(inputChar)
                    editText.setSelection(DECIMAL_DIGITS)
                }

                // check for disallowed zero leading number
                if (input.toString().startsWith("0") && input.trim().length > 1 && input.toString()
                        .substring(1, DECIMAL_DIGITS) != "."
                ) {

                    // substring(1, 2) is the second character, so "05" becomes "0" while "0.5"
                    // passes. This path emits and stores the value itself and skips the range
                    // check.
                    inputChar = input.subSequence(0, 1).toString()
                    editText.setText(inputChar)
                    editText.setSelection(1)
                    priceSubject.onNext(inputChar)
                    inputChar.toDoubleOrNull()?.let { mPrice = it }
                    return
                }

                val value = inputChar.toString().toDoubleOrNull()
                if (value != null) {
                     // Inclusive bounds: exactly 10000 is accepted here.
                     if (value >= MIN_VALUE && value <= MAX_VALUE) {
                         mPrice = value
                         priceSubject.onNext(inputChar.toString())
                     } else {
                         // out of range: restore the previous text
                         val cursorPos = editText.selectionStart
                         // Puts back the previous text and moves the cursor one position left,
                         // clamped to the text length.
                         editText.setText(beforeText)
                         editText.setSelection((cursorPos - 1).coerceIn(0, editText.length()))
                    }
                }
            }
        })
    }
}
