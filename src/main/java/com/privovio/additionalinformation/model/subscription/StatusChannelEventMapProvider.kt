/*
 * Supplies a fresh, empty ConcurrentHashMap from String keys to Flowable ChannelEvent streams, a
 * separate instance on every invoke.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.vo.ChannelEvent
import io.reactivex.Flowable
import java.util.concurrent.ConcurrentHashMap

internal object StatusChannelEventMapProvider : () -> ConcurrentHashMap<String, Flowable<ChannelEvent>> {
    override fun invoke(): ConcurrentHashMap<String, Flowable<ChannelEvent>> {
        return ConcurrentHashMap()
    }

}
