/*
 * Shows a full-screen upgrade prompt in an AdPopupWindow, which also shows the given background
 * view while the prompt is open. setButton labels the two buttons, decline first and upgrade
 * second. Each button runs its callback and then closes the prompt. showAt displays it, so
 * setButton should be called first.
 */
package cmoney.com.boringchan.view.widget

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.PopupWindow

import cmoney.com.boringchan.R

class UpgradeWindowManager(private val backgroundView: View, private val context: Context) {

    /**
     * Inflated against the content view without attaching, so the layout's root params are
     * resolved.
     */
    private val popupWindowView = LayoutInflater
        .from(context)
        .inflate(
            R.layout.popupwindows_upgrade,
            backgroundView.findViewById(android.R.id.content),
            false
        )
    private val popupWindow: PopupWindow =
        AdPopupWindow(
            popupWindowView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            true,
            backgroundView
        )
            .apply {
                isOutsideTouchable = false
            }

    fun setButton(
        actionButtonOne: () -> Unit,
        actionButtonTwo: () -> Unit
    ): UpgradeWindowManager {
        popupWindowView.findViewById<Button>(R.id.pop_up_window_button_one).apply {
            text = context.getString(R.string.i_dont_want_to_upgrade)
        }
        // The callback runs before the popup is dismissed.
        popupWindowView.findViewById<Button>(R.id.pop_up_window_button_one).setOnClickListener {
            actionButtonOne()
            dismiss()
        }
        popupWindowView.findViewById<Button>(R.id.pop_up_window_button_two).apply {
            text = context.getString(R.string.i_want_to_upgrade)
        }
        popupWindowView.findViewById<Button>(R.id.pop_up_window_button_two).setOnClickListener {
            actionButtonTwo()
            dismiss()
        }

        // An empty listener makes the background absorb taps instead of passing them to views
        // beneath.
        backgroundView.setOnClickListener {
            // do nothing
        }
        return this
    }

    fun showAt(view: View) {
        // Posting defers the display until the anchor's message queue runs, when it can supply a
        // window token.
        view.post {
            popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0)
        }
    }

    private fun dismiss() {
        popupWindow.dismiss()
    }
}
