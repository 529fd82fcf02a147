package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.ext.belongsTo
import com.privovio.additionalinformation.model.remote.IHistoryParam
import com.privovio.additionalinformation.model.vo.ChannelEvent
import io.reactivex.functions.Predicate
import kotlin.jvm.internal.Ref
import kotlin.reflect.KClass

/**
 * 過濾事件, 只留下屬於 [configuration] 的 [ChannelEvent]
 *
 * @property handler 篩選的對象 (a MultipleCacheHandler, MultipleSubscriptionHandler or
 * SignalSubscriptionHandler)
 * @property isFirstSet [Ref.BooleanRef] 開關
 * @property configuration 允許訂閱的頻道
 * @property kClass 訂閱對象的類型
 * @property params 傳入的參數
 */
private class HandlerEventPredicate(
    private val handler: SubscriptionHandler,
    private val isFirstSet: Ref.BooleanRef,
    private val configuration: SubscriptionConfiguration,
    private val kClass: KClass<*>,
    private val params: Array<out IHistoryParam>
) : Predicate<ChannelEvent> {

    /**
     * Only the channel membership of the event decides the result. The handler, isFirstSet, kClass
     * and params values are held but are not consulted here.
     */
    override fun test(event: ChannelEvent): Boolean {
        return with(event) {
            // The event is the receiver, so belongsTo is called as an extension on ChannelEvent
            // with the configuration as argument.
            belongsTo(configuration)
        }
    }
}
