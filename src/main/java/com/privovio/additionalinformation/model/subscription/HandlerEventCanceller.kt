/*
 * An RxJava Action that, when run, hands cleanup for the configuration's data type to the
 * handler's delayOnCancel instead of doing it inline.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.remote.IHistoryParam
import io.reactivex.functions.Action
import kotlin.jvm.internal.Ref
import kotlin.reflect.KClass

private class HandlerEventCanceller<T : Any>(
    private val handler: MultipleCacheHandler,
    private val isFirstSet: Ref.BooleanRef,
    private val configuration: SubscriptionConfiguration.Additional,
    private val kClass: KClass<out List<T>>,
    private val params: Array<out IHistoryParam>
) : Action {
    override fun run() {
        // The block removes both the stored disposable and the handlerEventMap entry for the same
        // data type, so the two stay in step.
        handler.delayOnCancel(configuration.dataType) {
            handler.removeDisposable(configuration.dataType)
            handler.handlerEventMap.remove(configuration.dataType)
        }
    }
}
