/*
 * Holds a single root fragment and starts full-screen fragments from it. open does nothing unless
 * a root is registered and at least RESUMED. Registering a new root unhooks the old one, and the
 * root's ON_DESTROY makes the helper forget it.
 */
package cmoney.com.boringchan.utility

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import me.yokeyword.fragmentation.SupportFragment

object FullScreenFragmentHelper : LifecycleObserver {

    private var rootFragment: SupportFragment? = null

    fun registerRoot(fragment: SupportFragment) {
        // 避免存在舊的root fragment
        rootFragment?.lifecycle?.removeObserver(this)

        fragment.lifecycle.addObserver(this)
        rootFragment = fragment
    }

    fun open(target: SupportFragment) {
        if (rootFragment?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.RESUMED) == true)
            rootFragment?.start(
                target
            )
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun clearRoot() {
        rootFragment = null
    }
}
