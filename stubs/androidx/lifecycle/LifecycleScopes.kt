// Replacement of the coroutine scopes of androidx lifecycle-runtime-ktx and
// lifecycle-viewmodel-ktx 2.2.0 (not served here): a scope on the main thread that ends with the
// lifecycle (destroyed) or with the view model (cleared).
package androidx.lifecycle

import java.io.Closeable
import java.util.WeakHashMap
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

private val lifecycleScopes = WeakHashMap<Lifecycle, CoroutineScope>()

/** Cancelled when the owner is destroyed. */
val LifecycleOwner.lifecycleScope: CoroutineScope
    get() = synchronized(lifecycleScopes) {
        lifecycleScopes.getOrPut(lifecycle) {
            val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
            if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
                scope.cancel()
            } else {
                lifecycle.addObserver(object : LifecycleEventObserver {
                    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                        if (event == Lifecycle.Event.ON_DESTROY) {
                            source.lifecycle.removeObserver(this)
                            scope.cancel()
                        }
                    }
                })
            }
            scope
        }
    }

private class CloseableCoroutineScope(override val coroutineContext: CoroutineContext) : CoroutineScope, Closeable {
    override fun close() = coroutineContext.cancel()
}

/** Cancelled when the view model is cleared (the view model closes its tags then). */
val ViewModel.viewModelScope: CoroutineScope
    get() = getTag<CoroutineScope>(VIEW_MODEL_SCOPE_KEY)
        ?: setTagIfAbsent(VIEW_MODEL_SCOPE_KEY, CloseableCoroutineScope(SupervisorJob() + Dispatchers.Main.immediate))

private const val VIEW_MODEL_SCOPE_KEY = "androidx.lifecycle.ViewModelCoroutineScope.JOB_KEY"
