/*
 * Waits 30 seconds, then re-fetches history with the params the owner's ref holds at that moment.
 */
package com.privovio.additionalinformation.model.subscription

import kotlinx.coroutines.delay

internal class RefreshAdditionDataDelayCoroutine(private val owner: RefreshAdditionDataCoroutine) {
    suspend operator fun invoke() {
        delay(30 * 1000)
        owner.handler.fetchHistory(owner.configuration, owner.value.element, true)
    }
}
