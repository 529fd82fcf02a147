// Stand-in for the cn.hzw.doodle drawing library (not served): the shapes a pen stroke takes.
package cn.hzw.doodle

enum class DoodleShape {
    /** Follows the finger. */
    HAND_WRITE,
    /** A straight line from where the stroke began to where it is. */
    LINE,
    /** The outline of the rectangle spanned by the stroke. */
    HOLLOW_RECT
}
