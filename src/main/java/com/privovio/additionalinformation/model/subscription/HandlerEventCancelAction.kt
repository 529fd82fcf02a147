package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.remote.IHistoryParam
import io.reactivex.functions.Action
import kotlin.jvm.internal.Ref
import kotlin.reflect.KClass

/**
 * 取消訂閱 websocket 訊息動作
 */
internal class HandlerEventCancelAction(
    private val handler: SignalSubscriptionHandler,
    private val isFirstSet: Ref.BooleanRef,
    private val configuration: SubscriptionConfiguration.RealTime,
    private val kClass: KClass<*>,
    private val params: Array<IHistoryParam>
): Action {
    /**
     * Teardown goes through delayOnCancel, so a new subscription for the same data type can cancel
     * it first.
     */
    override fun run() {
        handler.delayOnCancel(
            dataType = configuration.dataType,
            onCancelCallback = {
                handler.removeDisposable(configuration.dataType)
                handler.handlerEventMap.remove(configuration.dataType)
            }
        )
    }
}
