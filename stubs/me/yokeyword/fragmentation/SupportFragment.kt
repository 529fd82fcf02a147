// Stand-in for the me.yokeyword Fragmentation library (not served): a Fragment that navigates
// by stacks of fragments per container (SupportHelper) and reports when it becomes visible or
// invisible to the user.
package me.yokeyword.fragmentation

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

open class SupportFragment : Fragment(), ISupportFragment {
    /** The host activity, set in onAttach. */
    lateinit var _mActivity: FragmentActivity

    private var resumed = false
    private var supportVisible = false
    private var resultRequest: ResultRequest? = null

    /** What startForResult asked for, and what setFragmentResult answered. */
    private class ResultRequest(val target: SupportFragment, val requestCode: Int) {
        var resultCode = Activity.RESULT_CANCELED
        var data: Bundle? = null
    }

    override val isSupportVisible: Boolean
        get() = supportVisible

    override fun onAttach(context: Context) {
        super.onAttach(context)
        _mActivity = requireActivity()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs once per view, after the transaction that made it; skipped if that view is gone.
        val createdView = view ?: return
        mainHandler.post {
            if (view === createdView) onEnterAnimationEnd(savedInstanceState)
        }
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        updateSupportVisible()
    }

    override fun onPause() {
        super.onPause()
        resumed = false
        updateSupportVisible()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        updateSupportVisible()
    }

    /** Visible while resumed and shown, and while the parent fragment, if any, is visible. */
    private fun updateSupportVisible() {
        val parent = parentFragment
        val visible = resumed && !isHidden && when (parent) {
            null -> true
            is SupportFragment -> parent.isSupportVisible
            else -> parent.isResumed && !parent.isHidden
        }
        if (visible == supportVisible) return
        supportVisible = visible
        if (visible) onSupportVisible()
        if (isAdded) childFragmentManager.fragments.forEach { (it as? SupportFragment)?.updateSupportVisible() }
        if (!visible) onSupportInvisible()
    }

    override fun onSupportVisible() {}

    override fun onSupportInvisible() {}

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {}

    override fun onBackPressedSupport(): Boolean = false

    override fun setFragmentResult(resultCode: Int, bundle: Bundle?) {
        resultRequest?.let {
            it.resultCode = resultCode
            it.data = bundle
        }
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {}

    /** Hands the result to the fragment that started this one for a result; called when popped. */
    internal fun deliverResult() {
        val request = resultRequest ?: return
        resultRequest = null
        if (request.target.isAdded) {
            request.target.onFragmentResult(request.requestCode, request.resultCode, request.data)
        }
    }

    /** Adds [toFragment] as the root of the child container [containerId]. */
    fun loadRootFragment(containerId: Int, toFragment: ISupportFragment) {
        SupportHelper.loadRoots(childFragmentManager, containerId, 0, listOf(toFragment as Fragment))
    }

    /** Adds the fragments to the child container, showing the one at [showPosition] only. */
    fun loadMultipleRootFragment(containerId: Int, showPosition: Int, vararg toFragments: ISupportFragment?) {
        SupportHelper.loadRoots(childFragmentManager, containerId, showPosition, toFragments.map { it as Fragment? })
    }

    /** Shows [showFragment] and hides [hideFragment], or, if none is given, its shown siblings. */
    fun showHideFragment(showFragment: ISupportFragment?, hideFragment: ISupportFragment? = null) {
        val show = showFragment as Fragment? ?: return
        val fm = if (show.isAdded) show.parentFragmentManager else childFragmentManager
        SupportHelper.showHide(fm, show, hideFragment as Fragment?)
    }

    /** Pushes [toFragment] over this fragment, in the same container. */
    fun start(toFragment: ISupportFragment) {
        // The library also adds the start to the manager's back stack; this stub does not, so a
        // back press or pop removes it from the container's stack.
        SupportHelper.push(parentFragmentManager, id, toFragment as Fragment)
    }

    /** Like start; when [toFragment] is popped, its result goes to this onFragmentResult. */
    fun startForResult(toFragment: ISupportFragment, requestCode: Int) {
        (toFragment as SupportFragment).resultRequest = ResultRequest(this, requestCode)
        start(toFragment)
    }

    /** Pops the top of this fragment's container stack. */
    fun pop() {
        SupportHelper.pop(parentFragmentManager, id)
    }

    /** Pops the fragments above the last [targetFragmentClass] of this container. */
    fun popTo(targetFragmentClass: Class<*>, includeTargetFragment: Boolean) {
        SupportHelper.popTo(parentFragmentManager, id, targetFragmentClass, includeTargetFragment)
    }

    /** The last fragment of [fragmentClass] in this fragment's own manager (its siblings). */
    fun <T : ISupportFragment> findFragment(fragmentClass: Class<T>): T? =
        SupportHelper.find(parentFragmentManager, fragmentClass)

    /**
     * The last child fragment of [fragmentClass], or null. Its type is left open (T may be
     * non-null), as callers store the result where only a found fragment is expected.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : ISupportFragment?> findChildFragment(fragmentClass: Class<T>): T =
        childFragmentManager.fragments.lastOrNull { fragmentClass.isInstance(it) } as T

    /** Hides the soft keyboard of the focused view, or of this fragment's view. */
    fun hideSoftInput() {
        (activity?.currentFocus ?: view)?.let { SupportHelper.hideSoftInput(it) }
    }

    fun hideSoftInput(view: View) {
        SupportHelper.hideSoftInput(view)
    }

    fun showSoftInput(view: View) {
        SupportHelper.showSoftInput(view)
    }

    /** Runs [runnable] on the main thread, after what is queued there. */
    fun post(runnable: Runnable) {
        mainHandler.post(runnable)
    }

    private companion object {
        val mainHandler = Handler(Looper.getMainLooper())
    }
}
