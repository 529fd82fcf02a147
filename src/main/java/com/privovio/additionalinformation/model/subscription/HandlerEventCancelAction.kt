/*
 * As an Rx Action, run hands itself to the handler's delayOnCancel for the data type; when
 * invoked, it removes that type's disposable and its handlerEventMap entry.
 */
package com.privovio.additionalinformation.model.subscription

import io.reactivex.functions.Action

/**
 * 取消訂閱 websocket 訊息動作
 */
internal class HandlerEventCancelAction(
    private val handler: SubscriptionHandler,
    private val configuration: SubscriptionConfiguration
) : Action, () -> Unit {
    override fun run() {
        handler.delayOnCancel(configuration.dataType, block = this)
    }

    override fun invoke() {
        handler.removeDisposable(configuration.dataType)
        handler.handlerEventMap.remove(configuration.dataType)
    }
}
