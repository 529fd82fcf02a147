// Replaces the keyboard extensions of com.privovio.tools_android (that library is not in the
// tree): they show and hide the soft keyboard for a view through the InputMethodManager.
package com.privovio.tools_android.extension

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/** Focuses [view] and shows the soft keyboard for it. */
fun Activity.showKeyBoard(view: View) {
    view.requestFocus()
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
}

/** Hides the soft keyboard from the window that holds [view]. */
fun Activity.hideKeyBoard(view: View) {
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(view.windowToken, 0)
}
