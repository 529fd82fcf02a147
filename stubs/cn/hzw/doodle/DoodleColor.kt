// Stand-in for the cn.hzw.doodle drawing library (not served): the colour of a pen or an item.
package cn.hzw.doodle

/** An ARGB colour int; [copy] gives an independent one. */
data class DoodleColor(val color: Int)
