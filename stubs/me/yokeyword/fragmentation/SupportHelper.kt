// Stand-in for the me.yokeyword Fragmentation library (not served): the keyboard helpers, and
// the stacks that SupportActivity and SupportFragment keep in a FragmentManager. A container's
// stack is the fragments added to it, in the order added; the last shown one is on top.
package me.yokeyword.fragmentation

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

object SupportHelper {
    /** Hides the soft keyboard from the window that holds [view]. */
    fun hideSoftInput(view: View) {
        inputMethodManager(view).hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** Focuses [view] and shows the soft keyboard for it once it is laid out. */
    fun showSoftInput(view: View) {
        view.requestFocus()
        view.post { inputMethodManager(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT) }
    }

    private fun inputMethodManager(view: View) =
        view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    internal fun stackOf(fm: FragmentManager, containerId: Int): List<Fragment> =
        fm.fragments.filter { it.id == containerId && it.isAdded && !it.isRemoving }

    /** The last added SupportFragment that is shown and has a view. */
    internal fun topVisible(fm: FragmentManager): SupportFragment? =
        fm.fragments.lastOrNull { it is SupportFragment && it.isAdded && !it.isHidden && it.view != null }
            as SupportFragment?

    internal fun <T : ISupportFragment> find(fm: FragmentManager, fragmentClass: Class<T>): T? =
        fm.fragments.lastOrNull { fragmentClass.isInstance(it) }?.let { fragmentClass.cast(it) }

    /** Adds [fragments] to the container, shows the one at [showPosition] and hides the others. */
    internal fun loadRoots(fm: FragmentManager, containerId: Int, showPosition: Int, fragments: List<Fragment?>) {
        val ft = fm.beginTransaction()
        fragments.forEachIndexed { i, f ->
            if (f != null) {
                ft.add(containerId, f)
                if (i != showPosition) ft.hide(f)
            }
        }
        commit(ft)
    }

    /** Shows [show]; hides [hide], or when it is null every other shown fragment of its container. */
    internal fun showHide(fm: FragmentManager, show: Fragment, hide: Fragment?) {
        // The hidden page turns invisible before the shown one turns visible, so what it stops on leaving
        // (a shared channel, a shared chart) doesn't undo what the shown page starts.
        val ft = fm.beginTransaction()
        if (hide != null) {
            if (hide !== show) ft.hide(hide)
        } else {
            stackOf(fm, show.id).filter { it !== show && !it.isHidden }.forEach { ft.hide(it) }
        }
        commit(ft.show(show))
    }

    /** Pushes [fragment] over the container's stack, hiding what was shown there. */
    internal fun push(fm: FragmentManager, containerId: Int, fragment: Fragment) {
        val ft = fm.beginTransaction()
        stackOf(fm, containerId).filter { !it.isHidden }.forEach { ft.hide(it) }
        ft.add(containerId, fragment)
        commit(ft)
    }

    /**
     * Removes the top of the container's stack and shows the one below. With a single fragment
     * left it pops the manager's back stack instead, if it has one.
     */
    internal fun pop(fm: FragmentManager, containerId: Int) {
        val stack = stackOf(fm, containerId)
        if (stack.size > 1) removeFrom(fm, stack, stack.size - 1)
        else if (fm.backStackEntryCount > 0) {
            try {
                fm.popBackStackImmediate()
            } catch (e: IllegalStateException) {
                fm.popBackStack()
            }
        }
    }

    /** Removes every fragment above the last [targetClass] of the container (and it, if [includeTarget]). */
    internal fun popTo(fm: FragmentManager, containerId: Int, targetClass: Class<*>, includeTarget: Boolean) {
        val stack = stackOf(fm, containerId)
        val target = stack.indexOfLast { targetClass.isInstance(it) }
        if (target < 0) return
        val from = if (includeTarget) target else target + 1
        if (from < stack.size) removeFrom(fm, stack, from)
    }

    private fun removeFrom(fm: FragmentManager, stack: List<Fragment>, from: Int) {
        val removed = stack.subList(from, stack.size).reversed()
        val ft = fm.beginTransaction()
        removed.forEach { ft.remove(it) }
        stack.getOrNull(from - 1)?.let { ft.show(it) }
        commit(ft)
        removed.forEach { (it as? SupportFragment)?.deliverResult() }
    }

    /**
     * Commits at once, so callers see the result right after. While the manager is running its
     * own transactions or state changes (a call from a lifecycle callback it dispatches) that is
     * refused, and the transaction is queued for the main looper instead.
     */
    internal fun commit(ft: FragmentTransaction) {
        try {
            ft.commitNowAllowingStateLoss()
        } catch (e: IllegalStateException) {
            ft.commitAllowingStateLoss()
        }
    }
}
