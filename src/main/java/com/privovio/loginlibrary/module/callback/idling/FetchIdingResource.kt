/*
 * Keeps an atomic count that each fetch raises when it starts and lowers when it finishes.
 */
package com.privovio.loginlibrary.module.callback.idling

import java.util.concurrent.atomic.AtomicInteger

/**
 * Counts the login fetches in flight, so a UI test can wait until none is left.
 */
class FetchIdingResource {
    private val counter = AtomicInteger(0)

    fun beginFetching() {
        counter.incrementAndGet()
    }

    fun doneFetching() {
        // A finish while the count reads zero is ignored.
        if (counter.get() > 0) counter.decrementAndGet()
    }
}
