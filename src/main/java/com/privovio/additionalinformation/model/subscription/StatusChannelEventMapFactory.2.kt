package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.vo.ChannelEvent

import io.reactivex.Flowable

import java.util.concurrent.ConcurrentHashMap

internal object StatusChannelEventMapFactory :
    () -> ConcurrentHashMap<String, Flowable<ChannelEvent>> {
    /**
     * Returns a fresh concurrent map per call, safe for concurrent puts by stream key.
     */
    override fun invoke(): ConcurrentHashMap<String, Flowable<ChannelEvent>> {
        return ConcurrentHashMap()
    }
}
