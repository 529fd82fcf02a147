// Stand-in for the me.yokeyword Fragmentation library (not served): the fragment side of its
// navigation, which SupportFragment implements over AndroidX's FragmentManager.
package me.yokeyword.fragmentation

import android.os.Bundle

/**
 * Fragmentation's own ISupportFragment also declares getSupportDelegate, onLazyInitView,
 * onNewBundle and more, none of which this one has.
 */
interface ISupportFragment {
    /** True while the fragment is resumed, shown, not covered and its parent (if any) is visible. */
    val isSupportVisible: Boolean

    /** Called each time the fragment becomes visible (shown, uncovered or its host resumed). */
    fun onSupportVisible()

    /** Called each time the fragment stops being visible. */
    fun onSupportInvisible()

    /** Called once after the fragment's view is created (no enter animation is run here). */
    fun onEnterAnimationEnd(savedInstanceState: Bundle?)

    /** Returns true to consume the back press; false lets the activity pop its stack. */
    fun onBackPressedSupport(): Boolean

    /** Sets the result handed to the starter's onFragmentResult when this fragment is popped. */
    fun setFragmentResult(resultCode: Int, bundle: Bundle?)

    /** Receives the result of a fragment started with startForResult, once that one is popped. */
    fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?)
}
