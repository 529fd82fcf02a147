/*
 * Extends the doodle library's touch gesture listener to track whether the drawing has changed
 * since the last save. Any scroll gesture clears isStatusSaved before the library handles it, and
 * onSaved sets the flag back. The remaining overrides only delegate to super. The flag starts
 * true, so an untouched canvas counts as saved.
 */
package cmoney.com.boringchan.view.stock_detail.editImage

import android.view.MotionEvent
import cn.hzw.doodle.DoodleOnTouchGestureListener
import cn.hzw.doodle.DoodleView

class CustomDoodleOnTouchGestureListener(doodle: DoodleView, listener: DoodleOnTouchGestureListener.ISelectionListener) : DoodleOnTouchGestureListener(doodle, listener) {
    private val TAG = "CustomDoodleOnTouchGes"

    /**
     * Other classes can read it, but only this class can write it.
     */
    var isStatusSaved = true
        private set

    override fun onDown(e: MotionEvent?): Boolean {
        return super.onDown(e)
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
        // A drag counts as an edit; a lone tap goes through onDown only and leaves the flag
        // unchanged.
        isStatusSaved = false
        return super.onScroll(e1, e2, distanceX, distanceY)
    }

    override fun onScrollBegin(event: MotionEvent?) {
        super.onScrollBegin(event)
    }

    override fun onScrollEnd(e: MotionEvent?) {
        super.onScrollEnd(e)
    }

    override fun onUpOrCancel(e: MotionEvent?) {
        super.onUpOrCancel(e)
    }

    /**
     * The caller should invoke this once a save has succeeded.
     */
    fun onSaved() {
        isStatusSaved = true
    }
}
