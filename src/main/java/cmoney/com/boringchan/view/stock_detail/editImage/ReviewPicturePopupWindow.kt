/*
 * A PopupWindow that is full width and two fifths of the screen height. It reports when it shows
 * or hides through the notify callback and logs an analytics event for each.
 */
package cmoney.com.boringchan.view.stock_detail.editImage

import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow

import androidx.core.content.ContextCompat

import cmoney.com.boringchan.R
import cmoney.com.boringchan.service.AnalyticService

import org.koin.core.KoinComponent

class ReviewPicturePopupWindow(context: Context, private val notify: (Boolean) -> Unit) :
        PopupWindow(context), KoinComponent {

    init {
        width = ViewGroup.LayoutParams.MATCH_PARENT
        val widowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager;
        val metrics = DisplayMetrics()
        widowManager.defaultDisplay.getMetrics(metrics);
        // Divides before multiplying, with integer maths: 1920 gives 384*2=768, and 1918 gives
        // 383*2=766.
        height = metrics.heightPixels / 5 * 2;
        isOutsideTouchable = true
        // Not focusable, so the underlying window keeps key input. Outside taps can dismiss it.
        isFocusable = false

        // 選單背景色
        setBackgroundDrawable(ContextCompat.getDrawable(context, R.color.all_transparent))
    }

    /**
     * Every way of closing the popup comes through here, so notify(false) and the cancel event
     * come before the real dismissal.
     */
    override fun dismiss() {
        notify(false)
        AnalyticService.logDrawLinePageButton(AnalyticService.DrawLinePageEnum.REVIEW_CANCEL)
        super.dismiss()
    }

    /**
     * Only this four-argument overload is overridden, and it is the one ReviewPictureWindowManager
     * calls.
     */
    override fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int, gravity: Int) {
        notify(true)
        AnalyticService.logDrawLinePageButton(AnalyticService.DrawLinePageEnum.REVIEW)
        super.showAsDropDown(anchor, xoff, yoff, gravity)
    }

}
