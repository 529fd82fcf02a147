// Stand-in for the cn.hzw.doodle drawing library (not served): something drawn on the picture.
package cn.hzw.doodle.core

import android.graphics.Canvas
import cn.hzw.doodle.DoodleColor

interface IDoodleItem {
    var color: DoodleColor

    /** Draws the item on [canvas], whose coordinates are the picture's pixels. */
    fun draw(canvas: Canvas)
}
