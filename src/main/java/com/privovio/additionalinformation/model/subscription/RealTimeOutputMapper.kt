/*
 * Wraps a list of raw channel messages in one Output event tagged with the subscribed data type.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.vo.ChannelEvent

/**
 * 輸出給外部的模板, 將原始的 [ChannelEvent.Message.Base] 由 [List] 轉成 [ChannelEvent.Message.Output]
 *
 * @property configuration 訂閱的特定頻道
 */
internal class RealTimeOutputMapper(
    private val configuration: SubscriptionConfiguration.RealTime
) : (List<ChannelEvent.Message.Base>) -> ChannelEvent.Message.Output {
    /**
     * The list goes in as given, so an empty input still yields an Output with an empty
     * collection.
     */
    override fun invoke(caches: List<ChannelEvent.Message.Base>): ChannelEvent.Message.Output {
        return ChannelEvent.Message.Output(
            dataType = configuration.dataType,
            collection = caches
        )
    }
}
