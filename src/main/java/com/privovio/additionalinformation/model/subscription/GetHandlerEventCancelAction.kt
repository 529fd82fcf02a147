/*
 * Supplies the cancel callback for a real-time subscription, keyed by the configuration's data
 * type, so that cleanup is deferred through the handler instead of being done at once.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.remote.IHistoryParam
import io.reactivex.functions.Action
import kotlin.jvm.internal.Ref
import kotlin.reflect.KClass

// On cancel: after a delay, remove the disposable and the cached handler event
internal class GetHandlerEventCancelAction(
    private val handler: MultipleSubscriptionHandler,
    private val isFirstSet: Boolean,
    private val configuration: SubscriptionConfiguration.RealTime,
    private val kClass: KClass<*>,
    private val params: Array<IHistoryParam>,
) : Action {
    override fun run() {
        // The disposable and the cached event are dropped together inside the delayed block, and
        // both are keyed by dataType.
        handler.delayOnCancel(typeName = configuration.dataType) {
            handler.removeDisposable(typeName = configuration.dataType)
            handler.handlerEventMap.remove(configuration.dataType)
        }
    }
}
