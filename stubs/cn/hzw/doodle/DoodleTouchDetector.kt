// Stand-in for the cn.hzw.doodle drawing library (not served): turns a DoodleView's touch events
// into the down / scroll / tap / up calls of a DoodleOnTouchGestureListener.
package cn.hzw.doodle

import android.content.Context
import android.view.MotionEvent
import android.view.ViewConfiguration

class DoodleTouchDetector(context: Context, private val listener: DoodleOnTouchGestureListener) {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var down: MotionEvent? = null
    private var lastX = 0f
    private var lastY = 0f
    private var scrolling = false

    fun onTouchEvent(event: MotionEvent): Boolean {
        // Only one pointer is followed here, so no pinch is reported; the library's detector also
        // passes two-finger scaling to the listener's scale callbacks.
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                down?.recycle()
                down = MotionEvent.obtain(event)
                lastX = event.x
                lastY = event.y
                scrolling = false
                listener.onDown(event)
            }
            MotionEvent.ACTION_MOVE -> {
                val start = down ?: return false
                if (!scrolling) {
                    if (Math.hypot((event.x - start.x).toDouble(), (event.y - start.y).toDouble()) < touchSlop) return true
                    scrolling = true
                    listener.onScrollBegin(start)
                }
                // Distances go from the new point back to the last one, as in GestureDetector.
                listener.onScroll(start, event, lastX - event.x, lastY - event.y)
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (down == null) return false
                if (scrolling) listener.onScrollEnd(event)
                else if (event.actionMasked == MotionEvent.ACTION_UP) listener.onSingleTapUp(event)
                listener.onUpOrCancel(event)
                down?.recycle()
                down = null
                scrolling = false
            }
        }
        return true
    }
}
