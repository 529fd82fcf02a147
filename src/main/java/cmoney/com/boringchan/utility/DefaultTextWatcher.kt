/*
 * Adapts a single lambda to TextWatcher: only afterTextChanged is forwarded, with the edited text,
 * and the other two callbacks do nothing.
 */
package cmoney.com.boringchan.utility

import android.text.Editable
import android.text.TextWatcher

class DefaultTextWatcher(val afterTextChangedAction: (Editable?) -> Unit) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        afterTextChangedAction(s)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
