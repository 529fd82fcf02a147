// Stand-in for `viewModelScope` of androidx lifecycle-viewmodel-ktx 2.2.0, which is not served:
// a CoroutineScope on the main thread that belongs to the ViewModel and is cancelled when the
// ViewModel is cleared.
package androidx.lifecycle

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import java.io.Closeable
import kotlin.coroutines.CoroutineContext

private const val SCOPE_TAG = "stubs.androidx.lifecycle.viewModelScope"

/** Kept as a tag of the ViewModel, which closes its Closeable tags when it is cleared. */
private class ClearedWithViewModel(override val coroutineContext: CoroutineContext) : CoroutineScope, Closeable {
    override fun close() = coroutineContext.cancel()
}

val ViewModel.viewModelScope: CoroutineScope
    get() = getTag<CoroutineScope>(SCOPE_TAG)
        ?: setTagIfAbsent(SCOPE_TAG, ClearedWithViewModel(SupervisorJob() + Dispatchers.Main.immediate))
