// Stand-in for the cn.hzw.doodle drawing library (not served): the drawing surface as items and listeners see it.
package cn.hzw.doodle.core

import cn.hzw.doodle.DoodleColor
import cn.hzw.doodle.DoodlePen
import cn.hzw.doodle.DoodleShape

interface IDoodle {
    var pen: DoodlePen
    var shape: DoodleShape
    var color: DoodleColor

    /** Stroke width of new strokes, in picture pixels. */
    fun setSize(size: Float)
    fun getSize(): Float

    /** Redraws the surface. */
    fun refresh()
}
