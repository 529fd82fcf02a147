package io.privobex.android.sdk.media

import android.app.Notification
import android.media.MediaMetadata
import android.media.session.MediaController
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import io.privobex.android.sdk.media.item.MediaItem
import io.privobex.android.sdk.media.notification.MediaNotificationManager
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** Robolectric's framework MediaController holds no session metadata: hands it the session's. */
internal fun MediaNotificationManager.seeing(metadata: MediaMetadataCompat) = apply {
    val field = MediaNotificationManager::class.java.getDeclaredField("controller")
    field.isAccessible = true
    val controller = (field.get(this) as MediaControllerCompat).mediaController as MediaController
    shadowOf(controller).setMetadata(metadata.mediaMetadata as MediaMetadata)
}

/** The media files' jobs, as the README's example joins them, against a server on this machine. */
@RunWith(RobolectricTestRunner::class)
class MediaJobsTest {
    private val server = MockWebServer().apply { start() }
    private val service = Robolectric.setupService(PrivobexMediaService::class.java)

    @After
    fun stop() = server.shutdown()

    private fun metadata(mediaId: String) = MediaMetadataCompat.Builder()
        .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId)
        .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, "Morning news")
        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, "Morning news")
        .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, "http://localhost/v.mp4?token=t")
        .build()

    private fun state(state: Int) =
        PlaybackStateCompat.Builder().setState(state, 90_000L, 1f).build()

    @Test
    fun reportsASessionToTheReportUrlsServer() {
        repeat(3) { server.enqueue(MockResponse()) }
        val extras = Bundle().apply {
            putString("KEY_C_URL", server.url("/c?video=v1&account=a1&mode=vod&bar=1").toString())
        }
        PlaybackReporter().apply {
            startSession(MediaItem(metadata("vod:1"), extras))
            startPlayback(true)
            endPlayback()
        }
        val events = (1..3).map { server.takeRequest(5, TimeUnit.SECONDS)!!.requestUrl!! }
            .associateBy { it.queryParameter("event") }
        assertEquals(setOf("init", "start", "end"), events.keys)
        val start = events.getValue("start")
        assertEquals("/collect", start.encodedPath)
        assertEquals(listOf("v1", "a1", "1", "1", "Morning news", "http://localhost/v.mp4"),
            listOf("video", "account", "start_flag", "bar", "title", "media_uri")
                .map { start.queryParameter(it) })
    }

    @Test
    fun showsThePlayingSessionInAForegroundNotification() {
        service.mMediaSession.setPlaybackState(state(PlaybackStateCompat.STATE_PLAYING))
        MediaNotificationManager(service, null).seeing(metadata("vod:1")).start()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(listOf("Previous", "Pause", "Next", "Clear"),
            notification.actions.map { it.title.toString() })
        assertEquals("Morning news",
            notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals(Notification.FLAG_ONGOING_EVENT,
            notification.flags and Notification.FLAG_ONGOING_EVENT)
    }

    @Test
    fun turnsSocketEventsIntoLiveState() {
        val listener = LiveStreamStatsListener()
        shadowOf(Looper.getMainLooper()).idle()
        listener.call("live_events", null, JSONObject("""{"broadcastingState":"live","broadcastStartTime":1700}"""))
        listener.call("live_stat", null, JSONObject("""{"type":"hit_count","value":42}"""))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf<Any?>(1, 1700L, 42),
            listOf(listener.state.value, listener.broadcastStartTime.value, listener.hitCount.value))
    }

    @Test
    fun playsAUriIntoTheSession() {
        server.enqueue(MockResponse().setResponseCode(404))
        val callback = object : PrivobexPlaybackCallback(service) {}
        service.mMediaSession.setCallback(callback)
        callback.onPlayFromUri(Uri.parse(server.url("/v.mp4").toString()), null)
        assertEquals(PlaybackStateCompat.STATE_BUFFERING, service.mMediaSession.controller.playbackState.state)
        assertNotNull(callback.player)
        assertEquals("/v.mp4", server.takeRequest(5, TimeUnit.SECONDS)!!.path)
        callback.releasePlayer()
    }
}
