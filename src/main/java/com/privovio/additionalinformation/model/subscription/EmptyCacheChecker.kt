/*
 * Function object that returns true when the given list of cached channel messages has no entries.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.vo.ChannelEvent

/**
 * 檢查傳入的 [List] 是否是空的
 */
internal object EmptyCacheChecker : (List<ChannelEvent.Message.Base>) -> Boolean {
    override fun invoke(caches: List<ChannelEvent.Message.Base>): Boolean {
        return caches.isEmpty()
    }
}
