// Stand-in for the me.yokeyword Fragmentation library (not served): an AppCompatActivity whose
// fragments navigate by stacks per container (SupportHelper) and get the back press first.
package me.yokeyword.fragmentation

import android.os.Bundle
import androidx.core.app.ActivityCompat
import me.yokeyword.fragmentation.anim.FragmentAnimator

open class SupportActivity : androidx.appcompat.app.AppCompatActivity() {
    /** What onCreateFragmentAnimator gave; kept only, as no animation is run. */
    var fragmentAnimator: FragmentAnimator? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fragmentAnimator = onCreateFragmentAnimator()
    }

    /**
     * In this stub every resource id is 0, while the library's own default is a
     * DefaultVerticalAnimator.
     */
    open fun onCreateFragmentAnimator(): FragmentAnimator = FragmentAnimator()

    /** Adds [toFragment] as the root of the container [containerId]. */
    fun loadRootFragment(containerId: Int, toFragment: ISupportFragment) {
        SupportHelper.loadRoots(supportFragmentManager, containerId, 0, listOf(toFragment as androidx.fragment.app.Fragment))
    }

    /** The last fragment of [fragmentClass] among this activity's fragments. */
    fun <T : ISupportFragment> findFragment(fragmentClass: Class<T>): T? =
        SupportHelper.find(supportFragmentManager, fragmentClass)

    /**
     * The top visible fragment gets the back press, its deepest visible child first; the first
     * that returns true consumes it. Otherwise onBackPressedSupport handles it.
     */
    override fun onBackPressed() {
        if (!dispatchBackPressed(supportFragmentManager)) onBackPressedSupport()
    }

    private fun dispatchBackPressed(fm: androidx.fragment.app.FragmentManager): Boolean {
        val top = SupportHelper.topVisible(fm) ?: return false
        return dispatchBackPressed(top.childFragmentManager) || top.onBackPressedSupport()
    }

    /**
     * Lets registered back callbacks (and the fragment back stack) go first; then pops the top
     * fragment's stack, or finishes when only one fragment is left in it.
     */
    open fun onBackPressedSupport() {
        if (onBackPressedDispatcher.hasEnabledCallbacks()) {
            super.onBackPressed()
            return
        }
        val top = SupportHelper.topVisible(supportFragmentManager)
        // The library pops while the manager's back stack has more than one entry; this stub
        // counts the fragments in the top fragment's container instead.
        if (top != null && SupportHelper.stackOf(supportFragmentManager, top.id).size > 1) {
            SupportHelper.pop(supportFragmentManager, top.id)
        } else {
            ActivityCompat.finishAfterTransition(this)
        }
    }
}
