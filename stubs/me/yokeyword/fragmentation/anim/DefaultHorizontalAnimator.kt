// Stand-in for the me.yokeyword Fragmentation library (not served): the horizontal slide
// animator. No animation is run by this stand-in, so it carries no anim resources.
package me.yokeyword.fragmentation.anim

class DefaultHorizontalAnimator : FragmentAnimator()
