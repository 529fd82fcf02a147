/*
 * Popup window that shows an optional background view while the popup is open and sets it to GONE
 * again on dismissal.
 */
package cmoney.com.boringchan.view.widget

import android.view.View
import android.widget.PopupWindow

class AdPopupWindow(
    view: View,
    width: Int,
    height: Int,
    focusable: Boolean,
    private val backgroundView: View? = null
) : PopupWindow(view, width, height, focusable) {

    override fun dismiss() {
        super.dismiss()
        backgroundView?.let {
            it.visibility = View.GONE
        }
    }

    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        // The background turns visible before the popup itself is shown.
        backgroundView?.let {
            it.visibility = View.VISIBLE
        }
        super.showAtLocation(parent, gravity, x, y)
    }
}
