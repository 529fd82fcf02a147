/*
 * Atomic counter of work under way: each increment needs one matching decrement, and isIdleNow is
 * true only at zero.
 */
package com.privovio.community.utils

import java.util.concurrent.atomic.AtomicInteger

/**
 * Counts the work under way; idle when none is.
 */
class SimpleCountingIdlingResource(val resourceName: String) {
    private val counter = AtomicInteger(0)

    fun increment() {
        counter.getAndIncrement()
    }

    fun decrement() {
        // Going below zero throws IllegalStateException naming the resource.
        check(counter.decrementAndGet() >= 0) { "$resourceName: more decrements than increments" }
    }

    fun isIdleNow(): Boolean = counter.get() == 0
}
