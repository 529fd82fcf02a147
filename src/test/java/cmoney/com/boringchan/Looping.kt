/*
 * Let time pass for both Robolectric's paused main looper and real background threads, by sleeping
 * and then idling the looper in 20 ms steps.
 */
package cmoney.com.boringchan

import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The main looper and the background threads run for 20 ms (looper time and real time alike). */
fun runLooperOnce() {
    Thread.sleep(20)
    // idleFor advances the looper clock by 20 ms and runs whatever falls due.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
}

/** The main looper and the background threads run until [done] (at most [seconds]). */
fun runLooperUntil(seconds: Int, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000L
    // done is checked before each step, so a condition that already holds costs no wait.
    while (!done() && System.currentTimeMillis() < end) runLooperOnce()
    // done is checked once more after the loop, so a timeout fails the test with the wait's
    // length.
    assertTrue("waited ${seconds}s in vain", done())
}

/** What a tap or a page change set going runs for 300 ms. */
fun settleLooper() = repeat(15) { runLooperOnce() }
