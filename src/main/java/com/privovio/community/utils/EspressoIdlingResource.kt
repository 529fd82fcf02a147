package com.privovio.community.utils

object EspressoIdlingResource {

    private const val RESOURCE = "GLOBAL"

    @JvmField
    val countingIdlingResource: SimpleCountingIdlingResource = SimpleCountingIdlingResource(RESOURCE)

    /**
     * Increments the busy counter
     */
    fun increment() {
        countingIdlingResource.increment()
    }

    /**
     * Decrements the busy counter unless already idle
     */
    fun decrement() {
        if (!countingIdlingResource.isIdleNow()) {
            countingIdlingResource.decrement()
        }
    }
}
