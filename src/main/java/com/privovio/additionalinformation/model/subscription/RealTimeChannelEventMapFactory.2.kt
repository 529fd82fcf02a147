package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.vo.ChannelEvent

import io.reactivex.Flowable

import java.util.concurrent.ConcurrentHashMap

internal object RealTimeChannelEventMapFactory :
    () -> ConcurrentHashMap<String, Flowable<ChannelEvent.Message>> {
    /**
     * Each call yields a new, empty concurrent map, so callers never share real-time stream
     * caches.
     */
    override fun invoke(): ConcurrentHashMap<String, Flowable<ChannelEvent.Message>> {
        return ConcurrentHashMap()
    }
}
