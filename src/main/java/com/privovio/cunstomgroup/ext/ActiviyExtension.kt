/*
 * Extension helpers that show or hide the soft keyboard for an activity; both go through the
 * system InputMethodManager and do nothing when it is unavailable.
 */
package com.privovio.cunstomgroup.ext

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

fun Activity.showKeyBoard(view: View){
    this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
    val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager

    // Show soft keyboard
    if(inputMethodManager?.let { manager-> view.requestFocus() } == true) {
        // Reached only when the manager exists and the view accepted focus; SHOW_IMPLICIT asks for
        // the keyboard without forcing it.
        inputMethodManager?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }
}

fun Activity.closeKeyBoard(){
    // Hides only when some view has focus, using that view's window token.
    val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager

    // Hide soft keyboard
    inputMethodManager?.let { manager->
        this.currentFocus?.let { currentFocus-> manager.hideSoftInputFromWindow(currentFocus.windowToken, InputMethodManager.HIDE_NOT_ALWAYS) }
    }
}

/**
 * The same as [Activity.closeKeyBoard], for callers that pass the activity.
 */
@JvmName("closeKeyBoardOf")
fun closeKeyBoard(activity: Activity) = activity.closeKeyBoard()
