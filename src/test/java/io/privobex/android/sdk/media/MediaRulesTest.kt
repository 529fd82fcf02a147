package io.privobex.android.sdk.media

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import io.privobex.android.sdk.media.api.CmsServiceEndPoint
import io.privobex.android.sdk.media.notification.MediaNotificationManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MediaRulesTest {
    private val service = Robolectric.setupService(PrivobexMediaService::class.java)
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun aPausedSessionOffersPlayAndClearStopsIt() {
        service.mMediaSession.setPlaybackState(PlaybackStateCompat.Builder()
            .setState(PlaybackStateCompat.STATE_PAUSED, 0L, 1f).build())
        val manager = MediaNotificationManager(service, null).seeing(MediaMetadataCompat.Builder()
            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, "Morning news").build())
        manager.start()
        val notifications = shadowOf(service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        val paused = notifications.allNotifications.single()
        assertEquals("Play", paused.actions[1].title.toString())
        assertNull(shadowOf(service).lastForegroundNotification)
        manager.onReceive(service, Intent("io.privobex.android.sdk.media.clear"))
        assertEquals(emptyList<Any>(), notifications.allNotifications)
    }

    @Test
    fun ccuShowsAtLeastOneViewerAndZeroOnceEnded() {
        val listener = LiveStreamStatsListener()
        idle()
        listener.call("live_stat", null, JSONObject("""{"type":"ccu","value":0}"""))
        idle()
        assertEquals(1, listener.ccu.value)
        listener.handleStatus(CmsServiceEndPoint.ChannelStatus().apply {
            status = "ended"
            ccu_statistic_summary = mapOf("ccu" to 12.0)
        })
        idle()
        assertEquals(listOf(4, 0), listOf(listener.state.value, listener.ccu.value))
    }
}
