/*
 * Shows a color-picking popup over a background view and keeps one manager for each background
 * view. Each manager inflates the popup layout once and hands it to a DrawColorPopupWindow, so the
 * listener, visibility and show/close calls all act on the same view. Callers get the manager
 * through instance, wire the radio listener, and then call showAt and close.
 */
package cmoney.com.boringchan.utility

import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RadioGroup

import cmoney.com.boringchan.R

/**
 *
 * Singleton Class
 * 功能: 全域控制PopupWindow
 */
class DrawPopupWindowManager(
    private val backgroundView: View,
    context: Context
) {


    /**
     * Inflated against the content view only for its layout params; attachToRoot is false because
     * the popup window hosts the view.
     */
    private val popupWindowView: View =
        LayoutInflater.from(context)
            .inflate(R.layout.popupwindow_draw_color, backgroundView.findViewById<ViewGroup>(android.R.id.content), false)
    private val popupWindow: DrawColorPopupWindow =
        DrawColorPopupWindow(
            popupWindowView,
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
            true,
            backgroundView
        )

    fun setCheckColorListener(listener: RadioGroup.OnCheckedChangeListener) {
        with(popupWindowView.findViewById<RadioGroup>(R.id.color_radioGroup)) {
            setOnCheckedChangeListener(listener)
            // The listener is set first, so this initial check of white also reaches it.
            check(R.id.color_white_radioButton)
        }
    }

    fun isVisible(visible: Boolean) {
        if (visible) {
            popupWindowView.visibility = View.VISIBLE
        } else {
            // INVISIBLE hides the content but keeps its space inside the popup.
            popupWindowView.visibility = View.INVISIBLE
        }
    }

    fun showAt(view: View?) {
        view?.let {

            // A call while the popup is already up does nothing.
            if(popupWindow.isShowing) {
                return@let
            }
            // The show is posted to the view's message queue instead of run inline; the screen
            // location is read only for the log.
            view.post {
                val location = IntArray(2)
                view.getLocationOnScreen(location)
                Log.d("popupwindow", "x = ${location[0]} y = ${location[1]}")

                popupWindow.showAtLocation(view, Gravity.START, 0, -106)
            }
        }
    }

    fun close() {
        popupWindow.dismiss()
    }

    companion object {
        private var popupWindowsManager: DrawPopupWindowManager? = null

        /**
         * The views are kept while calls pass the same background view; a different one builds a
         * new manager.
         */
        fun instance(backgroundView: View, context: Context) =
            popupWindowsManager?.takeIf { it.backgroundView === backgroundView }
                ?: DrawPopupWindowManager(backgroundView, context).also {
                popupWindowsManager = it
            }
    }
}
