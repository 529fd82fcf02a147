// Stand-in for the cn.hzw.doodle drawing library (not served): the pens the chart editor draws with.
package cn.hzw.doodle

enum class DoodlePen {
    /** Draws the current shape in the current colour. */
    BRUSH,
    /** Draws the current shape with the original picture, wiping what was drawn over it. */
    ERASER,
    /** A tap asks the selection listener to create a text item there. */
    TEXT
}
