/*
 * Supplies a new, empty ConcurrentHashMap from String keys to Flowable message streams; each call
 * builds a separate map.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.vo.ChannelEvent
import io.reactivex.Flowable
import java.util.concurrent.ConcurrentHashMap

internal object RealTimeChannelEventMapProvider : () -> ConcurrentHashMap<String, Flowable<ChannelEvent.Message>> {
    override fun invoke(): ConcurrentHashMap<String, Flowable<ChannelEvent.Message>> {
        return ConcurrentHashMap()
    }
}
