/*
 * Measures how long a page stays in the foreground. onResume stamps the monotonic clock and
 * onPause logs the elapsed milliseconds, but only for subclasses whose getCommunityTimeEvent
 * returns an event.
 */
package com.privovio.community.page.main

import android.os.SystemClock
import android.util.Log
import androidx.fragment.app.Fragment
import com.privovio.community.analytics.CommunityTimeEvent

/**
 * A page that reports how long it was shown, when it tells its event.
 */
abstract class LoggerFragment : Fragment() {
    private var shownAt = 0L

    open fun getCommunityTimeEvent(): CommunityTimeEvent? = null

    override fun onResume() {
        super.onResume()
        shownAt = SystemClock.elapsedRealtime()
    }

    override fun onPause() {
        super.onPause()
        getCommunityTimeEvent()?.let { event ->
            Log.i("CommunityTimeEvent", "${event.javaClass.simpleName}: ${SystemClock.elapsedRealtime() - shownAt} ms")
        }
    }
}
