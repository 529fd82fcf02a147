package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.remote.IHistoryParam
import io.reactivex.functions.Action
import kotlin.jvm.internal.Ref
import kotlin.reflect.KClass

private class HandlerEventCancelAction(
    private val handler: HistoryCacheHandler,
    private val isFirstSet: Ref.BooleanRef,
    private val configuration: SubscriptionConfiguration.Additional.History,
    private val kClass: KClass<*>,
    private val params: Array<out IHistoryParam>
) : Action {
    /**
     * Teardown is delayed, so a quick resubscribe can cancel it and keep the stream and its map
     * entry.
     */
    override fun run() {
        handler.delayOnCancel(configuration.dataType) {
            handler.removeDisposable(configuration.dataType)
            handler.handlerEventMap.remove(configuration.dataType)
        }
    }
}
