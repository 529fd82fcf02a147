/*
 * Runs the signal socket client against MockWebServer's WebSocket upgrade. open installs a
 * dispatcher that holds the handshake until the client's result listener is set. It points
 * WebSocketImplement.URL at the server, records every frame the server receives in received and
 * every client callback in events, and answers CheckAuth with the given auth flag. The tests then
 * read both queues in order: the connect, the CheckAuth frame, the SubChannel frames that follow a
 * positive auth reply, and the actions handed on through onMessage. serverSocket's getter waits
 * for the server's onOpen, so tests can push frames or close the socket from the server's side.
 */
package com.privovio.kotlinbackendlib

import com.privovio.kotlinbackendlib.Response.ColumnRowResponse
import com.privovio.kotlinbackendlib.WebSocket.Variable.WebSocketResult
import com.privovio.kotlinbackendlib.WebSocket.WebSocketImplement
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.QueueDispatcher
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** The signal socket against a local WebSocket server: its job, then the replies of its protocol. */
@RunWith(RobolectricTestRunner::class)
class SignalSocketTest {
    @get:Rule val server = MockWebServer()
    /**
     * Text frames the server received, in arrival order.
     */
    private val received = LinkedBlockingQueue<String>()
    /**
     * The client's callbacks rendered as strings, such as "connect" or an action followed by its
     * rows.
     */
    private val events = LinkedBlockingQueue<String>()
    /**
     * Counted down in the server's onOpen, releasing the serverSocket getter.
     */
    private val opened = CountDownLatch(1)
    /** The server answers the handshake only once the client's listener is set, so onConnect is not missed. */
    private val listening = CountDownLatch(1)
    /** The server's side of the socket; its onOpen may come after the client's onConnect. */
    private var serverSocket: WebSocket? = null
        get() {
            // Waits at most five seconds; on timeout the field is still null, and the caller's !!
            // throws.
            opened.await(5, TimeUnit.SECONDS)
            return field
        }

    /** A server that answers CheckAuth with [hasAuth] and records every frame it gets. */
    private fun open(hasAuth: Boolean, client: () -> WebSocketImplement): WebSocketImplement {
        // A queue dispatcher that blocks each request until listening is released, so the upgrade
        // is answered only after setOnResult.
        server.dispatcher = object : QueueDispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                listening.await(5, TimeUnit.SECONDS)
                return super.dispatch(request)
            }
        }
        // The queued upgrade reply; its listener is the server's end of the socket.
        server.enqueue(MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) { serverSocket = webSocket; opened.countDown() }
            // Echoes the close code back so the closing handshake completes and the client sees
            // the close.
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { webSocket.close(code, null) }
            override fun onMessage(webSocket: WebSocket, text: String) {
                received += text
                // Only CheckAuth frames get a reply, a CheckAuthResult carrying HasAuth.
                if (text.startsWith("CheckAuth")) webSocket.send(reply("CheckAuthResult", """{"HasAuth":$hasAuth}"""))
            }
        }))
        WebSocketImplement.URL = server.url("/").toString().replace("http", "ws")
        // The client is made only after the URL is set, through a lambda so a test can use either
        // the shared instance or a fresh one.
        return client().apply {
            setOnResult(object : WebSocketResult {
                override fun onConnect() { events += "connect" }
                override fun onClose(reason: String) { events += "close" }
                override fun onError() {}
                override fun onMessage(action: String, data: ColumnRowResponse) { events += "$action ${data.rows}" }
            })
            // Releases the held handshake now that the result listener is in place.
            listening.countDown()
        }
    }

    /**
     * For example, reply("X", "{}") gives {"Action":"X","Data":{}}.
     */
    private fun reply(action: String, data: String) = """{"Action":"$action","Data":$data}"""
    /**
     * Returns null if nothing arrives within five seconds.
     */
    private fun next(queue: LinkedBlockingQueue<String>) = queue.poll(5, TimeUnit.SECONDS)
    /** The next frame after the CheckAuth: onOpen sends one too once the credentials are set. */
    private fun nextAfterAuth() = generateSequence { next(received) }.first { !it.startsWith("CheckAuth") }

    @Test
    fun `after the auth check the queued channels are subscribed and their signals handed on`() {
        val socket = open(hasAuth = true) { WebSocketImplement.instance }
        // Registered before the connect and the auth check; the subscription only appears after
        // the auth reply.
        socket.registerInstantChannel(5)
        assertEquals("connect", next(events))
        socket.checkUserAuth(20, "g1", "t1")
        // The frame is the action name followed by the three arguments, joined by commas.
        assertEquals("CheckAuth 20,g1,t1", next(received))
        // The queued channel is subscribed only after HasAuth true came back.
        assertEquals("SubChannel InstantGroup_5", nextAfterAuth())
        // Both the 3 and the 12 suffix must be handed on, each with its rows rendered as nested
        // lists.
        serverSocket!!.send(reply("UpdateInstant_3", """{"Columns":["a"],"Rows":[["1"]]}"""))
        assertEquals("UpdateInstant_3 [[1]]", next(events))
        serverSocket!!.send(reply("UpdateInstant_12", """{"Columns":["a"],"Rows":[["2"]]}"""))
        assertEquals("UpdateInstant_12 [[2]]", next(events))
        socket.disconnect()
    }

    @Test
    fun `without auth nothing is subscribed, and unknown actions are not handed on`() {
        val socket = open(hasAuth = false) { WebSocketImplement() }
        // With auth refused, no frame for this channel may arrive before the one for channel 8.
        socket.registerSignalChannel(7)
        assertEquals("connect", next(events))
        socket.checkUserAuth(20, "g1", "t1")
        assertEquals("CheckAuth 20,g1,t1", next(received))
        // An action the client does not know; it must not reach onMessage.
        serverSocket!!.send(reply("Unknown", "{}"))
        // Registered after the refused auth check and sent straight away, which confirms the
        // socket is still open.
        socket.registerInstantChannel(8)
        assertEquals("SubChannel InstantGroup_8", nextAfterAuth())
        // Nothing was handed on: neither the unknown action nor any subscription for channel 7
        // produced an event.
        assertNull(events.poll(200, TimeUnit.MILLISECONDS))
        socket.disconnect()
    }

    @Test
    fun `a socket the server closes is reconnected three times, then reported closed`() {
        val socket = open(hasAuth = true) { WebSocketImplement() }
        assertEquals("connect", next(events))
        // Three failing replies, one for each reconnect attempt.
        repeat(3) { server.enqueue(MockResponse().setResponseCode(500)) }
        // The server closes its end with code 1001.
        serverSocket!!.close(1001, "bye")
        // "close" is reported only after the reconnect attempts fail.
        assertEquals("close", next(events))
        // The first handshake plus the three failed reconnects makes four requests.
        assertEquals(4, server.requestCount)
        socket.disconnect()
    }
}
