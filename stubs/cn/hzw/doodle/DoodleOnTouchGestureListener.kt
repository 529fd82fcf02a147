// Stand-in for the cn.hzw.doodle drawing library (not served): what touches do on a DoodleView.
// A drag draws the current pen's shape in the current colour and size (outside edit mode) or moves
// the selected item; a tap selects the item under it, clears the selection, or, with the TEXT pen,
// asks the selection listener to create an item there.
package cn.hzw.doodle

import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.view.MotionEvent
import cn.hzw.doodle.core.IDoodle
import cn.hzw.doodle.core.IDoodleItem
import cn.hzw.doodle.core.IDoodleSelectableItem

open class DoodleOnTouchGestureListener(
    private val doodle: DoodleView,
    private val selectionListener: ISelectionListener
) {

    interface ISelectionListener {
        /** A tap at picture point ([x], [y]) with nothing selected there. */
        fun onCreateSelectableItem(doodle: IDoodle?, x: Float, y: Float)

        /** [selectableItem] was selected ([select] true) or deselected. */
        fun onSelectedItem(doodle: IDoodle?, selectableItem: IDoodleSelectableItem?, select: Boolean)
    }

    private var stroke: DoodlePath? = null

    /** The selected item; setting it deselects the old one, then selects the new one, telling the listener each time. */
    var selectedItem: IDoodleSelectableItem? = null
        set(value) {
            val old = field
            if (old === value) return
            if (old != null) {
                field = null
                old.isSelected = false
                selectionListener.onSelectedItem(doodle, old, false)
            }
            field = value
            if (value != null) {
                value.isSelected = true
                selectionListener.onSelectedItem(doodle, value, true)
            }
        }

    private fun itemAt(e: MotionEvent): IDoodleSelectableItem? {
        val x = doodle.toPictureX(e.x)
        val y = doodle.toPictureY(e.y)
        return doodle.allItem.findLast { it is IDoodleSelectableItem && it.contains(x, y) } as IDoodleSelectableItem?
    }

    open fun onDown(e: MotionEvent?): Boolean = true

    open fun onScrollBegin(event: MotionEvent?) {
        event ?: return
        if (doodle.isEditMode() || selectedItem != null) {
            itemAt(event)?.let { selectedItem = it }
            return
        }
        if (doodle.pen == DoodlePen.TEXT) return
        stroke = DoodlePath(doodle, doodle.toPictureX(event.x), doodle.toPictureY(event.y)).also { doodle.addItem(it) }
    }

    open fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
        e2 ?: return false
        val item = selectedItem
        if (item != null) {
            item.moveBy(-distanceX / doodle.scale, -distanceY / doodle.scale)
        } else {
            stroke?.lineTo(doodle.toPictureX(e2.x), doodle.toPictureY(e2.y))
        }
        return true
    }

    open fun onScrollEnd(e: MotionEvent?) {
        stroke = null
    }

    open fun onSingleTapUp(e: MotionEvent?): Boolean {
        e ?: return false
        val hit = itemAt(e)
        when {
            hit != null -> selectedItem = hit
            selectedItem != null -> selectedItem = null
            doodle.pen == DoodlePen.TEXT ->
                selectionListener.onCreateSelectableItem(doodle, doodle.toPictureX(e.x), doodle.toPictureY(e.y))
        }
        return true
    }

    open fun onUpOrCancel(e: MotionEvent?) {
        stroke = null
    }
}

/** One stroke of the doodle's pen, taking its pen, shape, colour and size when it begins at ([x0], [y0]). */
internal class DoodlePath(private val doodle: DoodleView, private val x0: Float, private val y0: Float) : IDoodleItem {
    private val pen = doodle.pen
    private val shape = doodle.shape
    private val path = Path().apply { moveTo(x0, y0) }
    private var x1 = x0
    private var y1 = y0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = doodle.getSize()
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        // The eraser paints the original picture back over what was drawn.
        if (pen == DoodlePen.ERASER) shader = BitmapShader(doodle.bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
    }

    override var color = doodle.color.copy()
        set(value) {
            field = value
            doodle.refresh()
        }

    fun lineTo(x: Float, y: Float) {
        path.lineTo(x, y)
        x1 = x
        y1 = y
        doodle.refresh()
    }

    override fun draw(canvas: Canvas) {
        paint.color = if (pen == DoodlePen.ERASER) 0xFF000000.toInt() else color.color
        when (shape) {
            DoodleShape.HAND_WRITE -> canvas.drawPath(path, paint)
            DoodleShape.LINE -> canvas.drawLine(x0, y0, x1, y1, paint)
            DoodleShape.HOLLOW_RECT -> canvas.drawRect(minOf(x0, x1), minOf(y0, y1), maxOf(x0, x1), maxOf(y0, y1), paint)
        }
    }
}
