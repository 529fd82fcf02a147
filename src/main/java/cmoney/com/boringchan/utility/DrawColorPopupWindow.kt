/*
 * Popup window that ties an optional background view's visibility to its own, showing it on
 * display and hiding it on dismiss. Focus and outside touches are switched off after construction,
 * whatever focusable was passed.
 */
package cmoney.com.boringchan.utility

import android.os.Build
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.PopupWindow

class DrawColorPopupWindow(
    view: View,
    width: Int,
    height: Int,
    focusable: Boolean,
    private val backgroundView: View? = null
) :
    PopupWindow(view, width, height, focusable) {
    init {
        isFocusable = false
        isOutsideTouchable = false
    }

    override fun dismiss() {
        backgroundView?.visibility = View.GONE
        super.dismiss()
    }

    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        backgroundView?.visibility = View.VISIBLE
        // On API 24 and above, the given gravity and offsets are ignored, and the popup is placed
        // at x 0 and 98% of the parent's screen y, with integer division first, e.g. y 1234 gives
        // 12 * 98 = 1176.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val location = IntArray(2)
            parent?.getLocationOnScreen(location)
            Log.d("popupwindow", "SDK >= 24, y = ${location[1]}")
            super.showAtLocation(parent, Gravity.NO_GRAVITY, 0, location[1]/100*98)
        } else {
            Log.d("popupwindow", "SDK < 24")
            super.showAtLocation(parent, gravity, x, y)
        }
    }
}
