// Stand-in for the cn.hzw.doodle drawing library (not served): the drawing surface. It shows the
// picture scaled to fit and centred, draws the items over it, and saves both into a new bitmap.
package cn.hzw.doodle

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import cn.hzw.doodle.core.IDoodle
import cn.hzw.doodle.core.IDoodleItem

/**
 * Draws over [bitmap] and reports to [listener]. [optimizeDrawing] is taken for the caller's
 * signature only: this stand-in always redraws every item.
 */
@SuppressLint("ViewConstructor")
class DoodleView(
    context: Context,
    internal val bitmap: Bitmap,
    @Suppress("UNUSED_PARAMETER") optimizeDrawing: Boolean,
    private val listener: IDoodleListener
) : View(context), IDoodle {

    private val items = mutableListOf<IDoodleItem>()
    private val undone = mutableListOf<IDoodleItem>()
    private var penSize = 1f
    private var editMode = false
    private var ready = false

    // Picture-to-view mapping: view = picture * scale + (offsetX, offsetY).
    internal var scale = 1f
        private set
    private var offsetX = 0f
    private var offsetY = 0f

    /** Gets the touch events of this view. */
    var defaultTouchDetector: DoodleTouchDetector? = null

    override var pen = DoodlePen.BRUSH
    override var shape = DoodleShape.HAND_WRITE
    override var color = DoodleColor(0xFFFF0000.toInt())

    override fun setSize(size: Float) {
        penSize = size
    }

    override fun getSize() = penSize

    /** In edit mode strokes draw nothing; drags move the selected item. */
    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
    }

    fun isEditMode() = editMode

    /** The items, oldest first. */
    val allItem: List<IDoodleItem> get() = items.toList()

    /** How many undone items [redo] can bring back. */
    val redoItemCount: Int get() = undone.size

    fun addItem(item: IDoodleItem) {
        items.add(item)
        undone.clear()
        refresh()
    }

    fun removeItem(item: IDoodleItem) {
        if (items.remove(item)) refresh()
    }

    /** Takes away the newest item. */
    fun undo() {
        if (items.isEmpty()) return
        undone.add(items.removeAt(items.size - 1))
        refresh()
    }

    /** Brings back the last [step] undone items. */
    fun redo(step: Int) {
        repeat(minOf(step, undone.size)) { items.add(undone.removeAt(undone.size - 1)) }
        refresh()
    }

    override fun refresh() = invalidate()

    /** Draws the items onto a copy of the picture and hands it to the listener's onSaved. */
    fun save() {
        val result = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(result)
        items.forEach { it.draw(canvas) }
        listener.onSaved(this, result, Runnable { refresh() })
    }

    internal fun toPictureX(viewX: Float) = (viewX - offsetX) / scale
    internal fun toPictureY(viewY: Float) = (viewY - offsetY) / scale

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w == 0 || h == 0) return
        // The scale and offsets only ever fit the picture into the view and centre it. In the
        // library, the user can also zoom and pan a DoodleView, which this stub cannot.
        scale = minOf(w.toFloat() / bitmap.width, h.toFloat() / bitmap.height)
        offsetX = (w - bitmap.width * scale) / 2
        offsetY = (h - bitmap.height * scale) / 2
        if (!ready) {
            ready = true
            listener.onReady(this)
        }
    }

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        canvas.translate(offsetX, offsetY)
        canvas.scale(scale, scale)
        canvas.drawBitmap(bitmap, 0f, 0f, null)
        items.forEach { it.draw(canvas) }
        canvas.restore()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean =
        defaultTouchDetector?.onTouchEvent(event) ?: super.onTouchEvent(event)
}
