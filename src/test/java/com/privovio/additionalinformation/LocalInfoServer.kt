/*
 * Builds a LiquidationSignalManager through AdditionalInformation.managerBuilder against one
 * MockWebServer that serves both the WebSocket at /ws and the REST endpoints, so subclass tests
 * run the manager end to end on localhost. setUp installs a path-based dispatcher, starts the
 * server and builds the manager with that server's URLs; tearDown releases the manager, closes its
 * database and shuts the server down. The socket listener records every text frame in received and
 * answers subscribe requests, and the reply fields let a test swap REST bodies before the manager
 * asks for them. awaitEvent polls a TestSubscriber and awaitReceived drains received, each waiting
 * at most ten seconds.
 */
package com.privovio.additionalinformation

import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonParser
import com.privovio.additionalinformation.model.vo.ChannelEvent
import com.privovio.additionalinformation.model.vo.LiquidationSignal
import io.reactivex.subscribers.TestSubscriber
import com.privovio.backend2.base.model.request.MemberApiParam
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** A manager built as the library builds it, against a WebSocket and REST server on localhost. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
abstract class LocalInfoServer {
    protected val server = MockWebServer()
    /**
     * Every frame the manager sends, plus a "closed <code>" marker when it closes, in arrival
     * order; awaitReceived takes from the head, so each message is matched at most once.
     */
    protected val received = LinkedBlockingQueue<String>()
    /**
     * The dispatcher reads this property on each matching request, so a subclass can reassign it
     * before the manager makes that request; until then the same MockResponse is returned each
     * time.
     */
    protected var getAllReply = MockResponse().setBody("""[["2","1"],["3","4"]]""")
    /** Kline pages: (market, minute) rows. */
    protected var otherQueryReply = MockResponse().setBody("""[["2","7"],["2","8"]]""")
    protected var getTargetReply = MockResponse().setBody("""[["2","7"]]""")
    protected lateinit var manager: LiquidationSignalManager

    /** Answers each subscribe with its result, then one row of the data type. */
    private val socket = object : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, text: String) {
            received.add(text)
            val request = JsonParser.parseString(text).asJsonObject
            // Only subscribe frames get a reply; every other frame is only recorded.
            if (request["action"].asString != "Subscribe") return
            val dataType = request["dataType"].asString
            // The echoed request keeps its own fields and gains DataType and IsSuccess, so a
            // subscribe for type X comes back as "SubscribeChooseColumnsResult," followed by that
            // object with "DataType":"X" and "IsSuccess":true added.
            request.addProperty("DataType", dataType)
            request.addProperty("IsSuccess", true)
            webSocket.send("SubscribeChooseColumnsResult,$request")
            // After the result frame, only the liquidation signal type also gets one data row,
            // "<type>,2,-1".
            if (dataType == LiquidationSignal.DATA_TYPE) webSocket.send("$dataType,2,-1")
        }

        // Records the close code, then answers the close with the same code.
        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            received.add("closed $code")
            webSocket.close(code, null)
        }
    }

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            // Routing is by path: exactly /ws upgrades to the socket, the REST prefixes below
            // return canned bodies, and any other path gets a 404.
            override fun dispatch(request: RecordedRequest): MockResponse = when {
                request.path == "/ws" -> MockResponse().withWebSocketUpgrade(socket)
                request.path!!.startsWith("/AdditionInformationRevisit/api/GetAll/IQuote") ->
                    getAllReply
                request.path!!.startsWith("/AdditionInformationRevisit/api/GetOtherQuery/KlineRequest/KlineResponse") ->
                    otherQueryReply
                // One signal row: comm key, time, then whether it is met on each channel asked for.
                request.path!!.startsWith("/AdditionInformationRevisit/api/Signal/Get/") ->
                    MockResponse().setBody("""[["5","t","True"]]""")
                request.path!!.startsWith("/AdditionInformationRevisit/api/GetTarget/ITick") ->
                    getTargetReply
                request.path!!.startsWith("/AdditionInformationRevisit/api/GetMultiple/IBoard") ->
                    MockResponse().setBody("""[["2","9"]]""")
                else -> MockResponse().setResponseCode(404)
            }
        }
        // The dispatcher is installed before the server starts, so the very first request already
        // meets the routing above.
        server.start()
        // Both the manager's socket request and the Retrofit base URL point at this one server,
        // and PassOnManager.Factory is added as the multiple-data manager factory.
        manager = AdditionalInformation.managerBuilder(
            ApplicationProvider.getApplicationContext(),
            LiquidationSignalManager::class.java,
            MemberApiParam(appId = 9, guid = "guid-1", authToken = "token-1")
        ).setRequest(server.url("/ws"))
            .addMultipleDataManagerFactory(PassOnManager.Factory)
            .setRetrofit(Retrofit.Builder().baseUrl(server.url("/")).addConverterFactory(GsonConverterFactory.create()).build())
            .build()
    }

    @After
    fun tearDown() {
        // The manager is released and its database closed before the server shuts down, so the
        // socket close still reaches a live server.
        manager.release()
        manager.closeDataBase()
        server.shutdown()
    }

    /** The first event that [predicate] accepts, waiting up to ten seconds for it. */
    protected fun TestSubscriber<ChannelEvent>.awaitEvent(predicate: (ChannelEvent) -> Boolean): ChannelEvent {
        // The deadline is ten seconds ahead, in nanoseconds; System.nanoTime is monotonic, so
        // clock changes cannot stretch or cut the wait.
        val end = System.nanoTime() + 10_000_000_000
        while (System.nanoTime() < end) {
            // Copies the values seen so far while holding the subscriber's lock, then searches the
            // copy; a match returns at once, otherwise it tries again 20 ms later.
            synchronized(this) { values().toList() }.firstOrNull(predicate)?.let { return it }
            Thread.sleep(20)
        }
        // On timeout, the message lists every value that did arrive.
        throw AssertionError("no such event in ${values()}")
    }

    /** The next message the socket server received that [predicate] accepts. */
    protected fun awaitReceived(predicate: (String) -> Boolean): String =
        generateSequence { received.poll(10, TimeUnit.SECONDS) }.first(predicate)
}
