/*
 * Enqueues the four notify workers as the messaging service and NotificationClickCountUtil would,
 * runs them against a local server, and waits for all of them to finish. Guest and member token
 * registration and the arrival count are enqueued directly. The click count goes through the
 * intent extras that `addSnExtraValue` writes and `dealSnExtraValue` reads back. The test then
 * polls WorkManager by each worker's class-name tag until four work items have finished, and
 * checks the JSON each one posted. The server is started inside the test, and WorkManager is
 * initialized by hand before anything is enqueued.
 */
package com.privovio.notify_library

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.firebase.messaging.RemoteMessage
import com.privovio.notify_library.util.NotificationClickCountUtil
import com.privovio.notify_library.util.NotifySharedPreferenceManager
import com.privovio.notify_library.variable.CommonNotification
import com.privovio.notify_library.worker.AddArriveCountWorker
import com.privovio.notify_library.worker.AddClickCountWorker
import com.privovio.notify_library.worker.AddGuestTokenWorker
import com.privovio.notify_library.worker.AddMemberTokenWorker
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.ConcurrentHashMap

/**
 * The push token's registration and a notification's arrival and click counts, through the workers
 * that the messaging service and [NotificationClickCountUtil] enqueue, against a local server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class NotifyJobsTest {
    private val server = MockWebServer()
    private val app: Application = ApplicationProvider.getApplicationContext()

    @After
    fun stop() = server.shutdown()

    @Test
    fun `the push token is registered and a notification's arrival and click are counted`() {
        val bodies = ConcurrentHashMap<String, String>()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Bodies are keyed by the path's last segment, so each endpoint keeps its most
                // recent body.
                bodies[request.path!!.substringAfterLast('/')] = request.body.readUtf8()
                // Every call gets the same success body, so all four workers are expected to end
                // as SUCCEEDED.
                return MockResponse().setBody("""{"IsSuccess":true}""")
            }
        }
        server.start()
        val serverUrl = server.url("/").toString()
        // What the app's manifest provider does; the workers run on WorkManager's own threads.
        WorkManager.initialize(app, Configuration.Builder().build())
        NotifySharedPreferenceManager.getInstance(app).notificationToken = "push-1"

        // The messaging service's onNewToken and onMessageReceived.
        AddGuestTokenWorker.enqueueNewRequest(app, serverUrl, 7, "push-1")
        AddMemberTokenWorker.enqueueNewRequest(app, serverUrl, 7, "g-1", "t-1", "push-1")
        // CommonNotification reads these data fields. The "sn" string "55" and the
        // "commonTargetType" string "3" are expected to be posted as the numbers 55 and 3.
        val message = RemoteMessage.Builder("sender@fcm")
            .addData("sn", "55").addData("title", "Hi").addData("msg", "Up 5%").addData("commonTargetType", "3")
            .build()
        val notification = CommonNotification(message)
        AddArriveCountWorker.enqueueNewRequest(
            app, serverUrl, notification.getSn(), "push-1", 7, notification.getTargetType(),
            notification.getCommonTargetType(), notification.getTitle(), notification.getMessage()
        )
        // The app tags the notification's intent; the page it opens reports the click.
        val intent = Intent("open.notification")
        NotificationClickCountUtil.addSnExtraValue(intent, notification, 7)
        // The click worker is enqueued only here, from the extras written one line above.
        NotificationClickCountUtil.dealSnExtraValue(app, serverUrl, intent)

        val workManager = WorkManager.getInstance(app)
        var states = emptyList<WorkInfo.State>()
        // Polls for at most 400 × 25 ms, about 10 s. WorkManager tags each request with its
        // worker's class name by default.
        for (i in 1..400) {
            shadowOf(Looper.getMainLooper()).idle()
            states = workManager.getWorkInfosByTag(AddClickCountWorker::class.java.name).get()
                .plus(workManager.getWorkInfosByTag(AddArriveCountWorker::class.java.name).get())
                .plus(workManager.getWorkInfosByTag(AddGuestTokenWorker::class.java.name).get())
                .plus(workManager.getWorkInfosByTag(AddMemberTokenWorker::class.java.name).get())
                .map { it.state }
            // The loop stops only when all four expected work items exist and have finished,
            // whatever their outcome.
            if (states.size == 4 && states.all { it.isFinished }) break
            Thread.sleep(25)
        }

        // The expected list is in the order the tags are queried: click, arrival, guest token,
        // member token.
        assertEquals(List(4) { WorkInfo.State.SUCCEEDED }, states)
        // These bodies are JSON, unlike the form-encoded bodies of the login endpoints.
        assertTrue(bodies.getValue("AddGuestToken").contains("\"DeviceToken\":\"push-1\""))
        assertTrue(bodies.getValue("AddMemberToken").contains("\"Guid\":\"g-1\""))
        // The arrival and click counts are expected to carry the same notification fields.
        for (count in listOf("AddNotifiedArrivedCount", "AddNotifiedClickedCount")) {
            val body = bodies.getValue(count)
            assertTrue(body, body.contains("\"Sn\":55") && body.contains("\"DeviceToken\":\"push-1\"") &&
                body.contains("\"CommonTargetType\":3") && body.contains("\"Title\":\"Hi\""))
        }
    }
}
