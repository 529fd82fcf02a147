/*
 * Runs the delayed history refresh under NonCancellable, so the wait and the fetch go ahead even
 * if the caller is cancelled.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.remote.IHistoryParam
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

/**
 * value is read only after the delay, so params replaced in the meantime are the ones fetched.
 */
internal class RefreshAdditionDataCoroutine(val handler: MultipleCacheHandler,
                                            val configuration: SubscriptionConfiguration, val value: Ref.ObjectRef<Array<IHistoryParam>>) {
    suspend operator fun invoke() {
        withContext(NonCancellable) {
            RefreshAdditionDataDelayCoroutine(this@RefreshAdditionDataCoroutine)()
        }
    }
}
