// Stand-in for the me.yokeyword Fragmentation library (not served): the transition animations
// of an activity's fragments, as anim resource ids (0 is none). This stand-in runs no animation.
package me.yokeyword.fragmentation.anim

open class FragmentAnimator(
    val enter: Int = 0,
    val exit: Int = 0,
    val popEnter: Int = 0,
    val popExit: Int = 0
)
