/*
 * Exercises the additional-information manager against a local MockWebServer from LocalInfoServer,
 * whose reply fields (getAllReply, otherQueryReply, getTargetReply) set what the server answers. A
 * test either seeds Room through manager.cache's DAOs or sets a failing reply. It then subscribes
 * to getChannelEvent for a type and its params and waits with awaitEvent for an output or error
 * event of that data type. To check that nothing was fetched, it drains the recorded requests with
 * takeRequest at zero timeout. Further tests map raw socket text to channel events and show that a
 * stale socket's close leaves WebSocketProviderImpl's state alone.
 */
package com.privovio.additionalinformation

import com.privovio.additionalinformation.ext.toChannelEvent
import com.privovio.additionalinformation.model.json.GsonParser
import com.privovio.additionalinformation.model.local.AdditionCache
import com.privovio.additionalinformation.model.local.LocalStrategy
import com.privovio.additionalinformation.model.remote.Api
import com.privovio.additionalinformation.model.remote.HistoryParamSimpleImpl
import com.privovio.additionalinformation.model.remote.IHistoryParam
import com.privovio.additionalinformation.model.remote.IWebSocketProvider
import com.privovio.additionalinformation.model.remote.WebSocketEvent
import com.privovio.additionalinformation.model.remote.WebSocketProviderImpl
import com.privovio.additionalinformation.model.vo.ChannelEvent
import com.privovio.additionalinformation.model.vo.LiquidationSignal
import com.privovio.additionalinformation.util.CalendarUtil
import com.google.gson.Gson
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import java.util.Calendar
import java.util.concurrent.TimeUnit

/** The rules the jobs rest on: the cache strategy, event mapping and error events. */
class AdditionalInformationRulesTest : LocalInfoServer() {

    @Test
    fun `maps socket messages to subscription results, raw rows and error events`() {
        // A real socket to the mock server's /ws path, needed only because each event carries a
        // socket; its listener does nothing.
        val socket = OkHttpClient().newWebSocket(Request.Builder().url(server.url("/ws")).build(), object : WebSocketListener() {})
        val parser = GsonParser(Gson())
        fun map(text: String) = WebSocketEvent.Message(socket, text).toChannelEvent("IQuote", parser)
        // The text before the first comma names the event kind, and this JSON is completed by each
        // caller with IsSuccess.
        val result = "{\"DataType\":\"IQuote\",\"ProviderType\":\"P\",\"ColumnNames\":[\"a\"],\"KeyNamePath\":[],\"Value\":\"\""

        // A failed subscribe keeps the data type, provider, column names, key path and value from
        // the JSON.
        assertEquals(
            ChannelEvent.Subscription.Subscribe.Failed(socket, "IQuote", "P", listOf("a"), listOf(), "", null),
            map("SubscribeChooseColumnsResult,$result,\"IsSuccess\":false}")
        )
        assertTrue(map("UnsubscribeChooseColumnsResult,$result,\"IsSuccess\":true}") is ChannelEvent.Subscription.Unsubscribe.Success)
        // A subscribe result lacking the other fields becomes an error event tagged with the data
        // type passed to toChannelEvent.
        assertTrue((map("SubscribeChooseColumnsResult,{\"IsSuccess\":true}") as ChannelEvent.Error).dataType == "IQuote")
        // A plain row is split on commas, with its first field kept in the row: "IQuote,2,1" gives
        // ["IQuote","2","1"].
        assertEquals(ChannelEvent.Message.RealTime.RawData("IQuote", listOf(listOf("IQuote", "2", "1"))), map("IQuote,2,1"))
        socket.cancel()
    }

    @Test
    fun `a cache still valid for the type's version is read from Room, not fetched`() {
        // An hour past Taiwan time, so the cache counts as still valid.
        val expiry = CalendarUtil.getTaiwanTime().apply { add(Calendar.HOUR, 1) }
        // The inserts block on the IO dispatcher so the rows exist before the subscription.
        runBlocking(Dispatchers.IO) {
            manager.cache.strategyDao().insert(LocalStrategy("IQuote_QuoteChannel", expiry, 1))
            // Same key and version 1 as the strategy row, holding one row, IQuote,5,6.
            manager.cache.additionDao().insert(AdditionCache("IQuote_QuoteChannel", 1, listOf("IQuote", "5", "6"), expiry.timeInMillis))
        }

        val events = manager.getChannelEvent(Quote::class to arrayOf()).test()

        val history = events.awaitEvent { it is ChannelEvent.Message.Output && it.dataType == "IQuote" } as ChannelEvent.Message.Output
        // The cached row IQuote,5,6 becomes LiquidationSignal("IQuote", 5, 6).
        assertEquals(listOf(LiquidationSignal("IQuote", 5, 6)), history.collection)
        // Recorded requests are drained without waiting, and none may be the GetAll back-fill.
        assertTrue(generateSequence { server.takeRequest(0, TimeUnit.SECONDS) }.none { it.path!!.contains("GetAll") })
    }

    @Test
    fun `a failed back-fill comes out as an error event of its data type`() {
        // The GetAll back-fill answers 500.
        getAllReply = MockResponse().setResponseCode(500)

        val events = manager.getChannelEvent(Quote::class to arrayOf()).test()

        events.awaitEvent { it is ChannelEvent.Error && it.dataType == "IQuote" }
    }

    @Test
    fun `a short cached history is read from Room, and only the missing rows before it are asked of the server`() {
        val expiry = CalendarUtil.getTaiwanTime().apply { add(Calendar.HOUR, 1) }.timeInMillis
        runBlocking(Dispatchers.IO) {
            // The cached row ends with 9 and is marked with comparison 9, and 9 is the base that
            // the page query later names.
            manager.cache.additionDao().insert(AdditionCache("IKline_History2", 1, listOf("IKline", "2", "9"), expiry, comparison = 9))
        }
        // The history page answers with one row, 2,8.
        otherQueryReply = MockResponse().setBody("""[["2","8"]]""")
        // Its page query names the minute it goes back from and the count.
        val param = object : IHistoryParam {
            override val target = "2"
            // Only History queries spell out the base minute, through ByMinute, and the count, so
            // the request body can be checked.
            override fun getParam(apiEnum: Api) =
                if (apiEnum is Api.OtherQuery.History) "2 from ${apiEnum.base?.let(ByMinute::get)} x${apiEnum.count}" else "2"
        }

        val events = manager.getChannelEvent(Kline::class to arrayOf(param)).test()

        events.awaitEvent { it == ChannelEvent.Message.Output("IKline", listOf(LiquidationSignal("IKline", 2, 9))) }
        // The cached row and the fetched row arrive as separate outputs, cache first.
        events.awaitEvent { it == ChannelEvent.Message.Output("IKline", listOf(LiquidationSignal("IKline", 2, 8))) }
        val query = generateSequence { server.takeRequest(0, TimeUnit.SECONDS) }.first { it.path!!.contains("GetOtherQuery") }
        // "2 from 9 x1" shows the query went back from the cached row's 9 and asked for one row.
        assertTrue(query.body.readUtf8().contains("2 from 9 x1"))
    }

    @Test
    fun `a failed history page comes out as an error event of its data type`() {
        // The history page answers 500.
        otherQueryReply = MockResponse().setResponseCode(500)

        val events = manager.getChannelEvent(Kline::class to arrayOf(HistoryParamSimpleImpl("2"))).test()

        events.awaitEvent { it is ChannelEvent.Error && it.dataType == "IKline" }
    }

    @Test
    fun `a target cache still valid is read from Room under its targets' key, not fetched`() {
        val expiry = CalendarUtil.getTaiwanTime().apply { add(Calendar.HOUR, 1) }
        runBlocking(Dispatchers.IO) {
            // The key is the data type and channel followed by the target "2".
            manager.cache.strategyDao().insert(LocalStrategy("ITick_TickChannel2", expiry, 1))
            manager.cache.additionDao().insert(AdditionCache("ITick_TickChannel2", 1, listOf("ITick", "2", "8"), expiry.timeInMillis))
        }

        val events = manager.getChannelEvent(Tick::class to arrayOf(HistoryParamSimpleImpl("2"))).test()

        val history = events.awaitEvent { it is ChannelEvent.Message.Output && it.dataType == "ITick" } as ChannelEvent.Message.Output
        assertEquals(listOf(LiquidationSignal("ITick", 2, 8)), history.collection)
        // No GetTarget request may have been made.
        assertTrue(generateSequence { server.takeRequest(0, TimeUnit.SECONDS) }.none { it.path!!.contains("GetTarget") })
    }

    @Test
    fun `a failed target back-fill comes out as an error event of its data type`() {
        // The target back-fill answers 500.
        getTargetReply = MockResponse().setResponseCode(500)

        val events = manager.getChannelEvent(Tick::class to arrayOf(HistoryParamSimpleImpl("2"))).test()

        events.awaitEvent { it is ChannelEvent.Error && it.dataType == "ITick" }
    }

    @Test
    fun `a type with no handler, or one whose handler cannot update, is refused`() {
        // These are thrown at the call itself, not sent as events: String has no handler, and
        // Quote's handler cannot update.
        assertThrows(IllegalStateException::class.java) { manager.getChannelEvent(String::class to arrayOf()) }
        assertThrows(IllegalStateException::class.java) { manager.updateChannelEvent(Quote::class to arrayOf()) }
    }

    /** A socket no longer in use that closes late leaves the open socket's state as it is. */
    @Test
    fun `an old socket's late close leaves the open socket's state open`() {
        val request = Request.Builder().url(server.url("/ws")).build()
        // Kept apart so the test can call its onClosed directly, as if OkHttp did.
        val listener = WebSocketProviderImpl.WebSocketListener()
        val provider = WebSocketProviderImpl(WebSocketProviderImpl.Param(OkHttpClient(), request, GsonParser(Gson()), listener))
        // The first event comes once the socket is open.
        provider.event.test().awaitCount(1)
        assertEquals(IWebSocketProvider.ConnectState.OPEN, provider.state)

        val old = OkHttpClient().newWebSocket(request, object : WebSocketListener() {})
        // A close reported by a socket other than the provider's current one.
        listener.onClosed(old, WebSocketProviderImpl.CLOSING_CODE_LEAVING, "")

        // The state stays OPEN, because only the current socket's close changes it.
        assertEquals(IWebSocketProvider.ConnectState.OPEN, provider.state)
        old.cancel()
        provider.release()
    }
}
