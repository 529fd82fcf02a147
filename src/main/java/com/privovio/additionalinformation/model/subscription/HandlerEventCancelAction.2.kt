package com.privovio.additionalinformation.model.subscription

internal class HandlerEventCancelAction(
    private val handler: TargetSubscriptionHandler,
    private val configuration: SubscriptionConfiguration.RealTime
) : () -> Unit {
    /**
     * Removes the disposable and the handlerEventMap entry for this data type, so the next
     * subscribe builds a fresh stream.
     */
    override fun invoke() {
        handler.removeDisposable(configuration.dataType)
        handler.handlerEventMap.remove(configuration.dataType)
    }
}
