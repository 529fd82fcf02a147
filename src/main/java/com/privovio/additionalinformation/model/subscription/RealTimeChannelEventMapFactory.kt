/*
 * Factory that returns a new, empty, thread-safe map from String keys to real-time message
 * Flowables on each call, so no instance is reused.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.vo.ChannelEvent
import io.reactivex.Flowable
import java.util.concurrent.ConcurrentHashMap

internal object RealTimeChannelEventMapFactory : () -> ConcurrentHashMap<String, Flowable<ChannelEvent.Message>> {
    override fun invoke(): ConcurrentHashMap<String, Flowable<ChannelEvent.Message>> {
        return ConcurrentHashMap<String, Flowable<ChannelEvent.Message>>()
    }
}
