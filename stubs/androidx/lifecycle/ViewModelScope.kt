// Stand-in for androidx.lifecycle:lifecycle-viewmodel-ktx (not served here): viewModelScope only.
package androidx.lifecycle

import java.io.Closeable
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

private const val SCOPE_KEY = "androidx.lifecycle.viewModelScope"

private class ClosingScope(override val coroutineContext: CoroutineContext) : CoroutineScope, Closeable {
    override fun close() = coroutineContext.cancel()
}

/**
 * A scope on the main thread that ends when the view model is cleared (ViewModel.clear closes the
 * Closeable tags it holds).
 */
val ViewModel.viewModelScope: CoroutineScope
    get() = getTag<CoroutineScope>(SCOPE_KEY)
        ?: setTagIfAbsent(SCOPE_KEY, ClosingScope(SupervisorJob() + Dispatchers.Main.immediate))
