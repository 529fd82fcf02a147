// Stand-in for the cn.hzw.doodle drawing library (not served): a line of text placed on the picture,
// selectable and movable.
package cn.hzw.doodle

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import cn.hzw.doodle.core.IDoodle
import cn.hzw.doodle.core.IDoodleItemListener
import cn.hzw.doodle.core.IDoodleSelectableItem

/** [text] at [size] px whose top-left corner is at picture point ([x], [y]). */
class DoodleText(
    private val doodle: IDoodle,
    private var text: String,
    size: Float,
    color: DoodleColor,
    private var x: Float,
    private var y: Float
) : IDoodleSelectableItem {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = size }
    private val listeners = mutableListOf<IDoodleItemListener>()

    override var color: DoodleColor = color
        set(value) {
            field = value
            changed(IDoodleItemListener.PROPERTY_COLOR)
        }

    override val isDoodleEditable: Boolean get() = true

    override var isSelected = false
        set(value) {
            field = value
            doodle.refresh()
        }

    fun getText(): String = text

    fun setText(text: String) {
        this.text = text
        changed(IDoodleItemListener.PROPERTY_TEXT)
    }

    // Laid out from the top-left corner: the baseline sits one ascent below y.
    private fun bounds() = RectF(x, y, x + paint.measureText(text), y + paint.descent() - paint.ascent())

    override fun contains(x: Float, y: Float) = bounds().contains(x, y)

    override fun moveBy(dx: Float, dy: Float) {
        x += dx
        y += dy
        changed(IDoodleItemListener.PROPERTY_LOCATION)
    }

    override fun draw(canvas: Canvas) {
        paint.style = Paint.Style.FILL
        paint.color = color.color
        canvas.drawText(text, x, y - paint.ascent(), paint)
        if (isSelected) {
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = 2f
            canvas.drawRect(bounds(), paint)
        }
    }

    override fun addItemListener(listener: IDoodleItemListener) {
        if (listener !in listeners) listeners.add(listener)
    }

    override fun removeItemListener(listener: IDoodleItemListener) {
        listeners.remove(listener)
    }

    private fun changed(property: Int) {
        listeners.toList().forEach { it.onPropertyChanged(property) }
        doodle.refresh()
    }
}
