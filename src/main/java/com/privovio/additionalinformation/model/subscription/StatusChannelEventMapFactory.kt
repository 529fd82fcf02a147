/*
 * Creates a fresh, empty ConcurrentHashMap from String to a Flowable of any channel event; each
 * invocation returns a distinct map.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.vo.ChannelEvent
import io.reactivex.Flowable
import java.util.concurrent.ConcurrentHashMap

internal object StatusChannelEventMapFactory : () -> ConcurrentHashMap<String, Flowable<ChannelEvent>> {
    override fun invoke(): ConcurrentHashMap<String, Flowable<ChannelEvent>> {
        return ConcurrentHashMap<String, Flowable<ChannelEvent>>()
    }
}
