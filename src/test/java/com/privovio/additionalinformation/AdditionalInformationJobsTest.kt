/*
 * Runs the manager's main jobs against LocalInfoServer's mock web server. Each test subscribes to
 * a type through getChannelEvent and waits on the test observer for a subscription or output
 * event. It then checks what the server received, either socket frames or REST requests, and what
 * the Room cache now holds. Cached rows are read under a key joining the data type with the
 * channel or handler name and the target, such as IQuote_QuoteChannel or IKline_History2, at the
 * current Taiwan time. Quote and Tick back-fill through the REST services, Kline and Board through
 * the history and multiple handlers, and Sig through the signal service.
 */
package com.privovio.additionalinformation

import com.privovio.additionalinformation.model.remote.Api
import com.privovio.additionalinformation.model.remote.HistoryParamSimpleImpl
import com.privovio.additionalinformation.model.remote.UpdateParam
import com.privovio.additionalinformation.model.vo.ChannelEvent
import com.privovio.additionalinformation.model.vo.LiquidationSignal
import com.privovio.additionalinformation.util.CalendarUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import okhttp3.mockwebserver.MockResponse
import org.junit.Test
import java.util.concurrent.TimeUnit

/** The jobs: build a manager, subscribe over the WebSocket and release, back-fill history with the Room cache, update a channel. */
class AdditionalInformationJobsTest : LocalInfoServer() {

    @Test
    fun `subscribes a channel over the WebSocket, hands out its rows and closes on release`() {
        // With no pair given, the manager's own LiquidationSignal subscription still runs, and the
        // server's row for it arrives as 2,-1.
        val events = manager.getChannelEvent().test()

        events.awaitEvent { it is ChannelEvent.Subscription.Subscribe.Success && it.dataType == LiquidationSignal.DATA_TYPE }
        assertEquals(
            ChannelEvent.Message.Output(LiquidationSignal.DATA_TYPE, listOf(LiquidationSignal(LiquidationSignal.DATA_TYPE, 2, -1))),
            events.awaitEvent { it is ChannelEvent.Message.Output }
        )
        // The socket frame must name the Subscribe action and then the data type, in that key
        // order.
        awaitReceived { it.contains(""""action":"Subscribe","dataType":"ILiquidationSignal"""") }
        events.cancel()
        manager.release()
        // The server logs a message starting with "closed" once the socket closes, and release()
        // must be what closes it.
        awaitReceived { it.startsWith("closed") }
    }

    @Test
    fun `back-fills a subscribed type's history from the REST service and caches it in Room`() {
        // Quote is configured as Recover.ALL with a one-day cache, so its history comes from the
        // GetAll service.
        val events = manager.getChannelEvent(Quote::class to arrayOf()).test()

        val history = events.awaitEvent { it is ChannelEvent.Message.Output && it.dataType == "IQuote" } as ChannelEvent.Message.Output
        assertEquals(listOf(LiquidationSignal("IQuote", 2, 1), LiquidationSignal("IQuote", 3, 4)), history.collection)
        // Drains the recorded requests without waiting and takes the first GetAll request, and
        // first() throws if there was none.
        val getAll = generateSequence { server.takeRequest(0, TimeUnit.SECONDS) }.first { it.path!!.contains("GetAll") }
        // The columns parameter is QuoteChannel's column names joined with a comma.
        assertEquals("市場類別,流量群組", getAll.requestUrl!!.queryParameter("columns"))
        val rows = runBlocking(Dispatchers.IO) {
            // The cached rows keep their raw string columns, here type, market and flow group, in
            // the order they were fetched.
            manager.cache.additionDao().getAll("IQuote_QuoteChannel", CalendarUtil.getTaiwanTime().timeInMillis, 1)
        }
        assertEquals(listOf(listOf("IQuote", "2", "1"), listOf("IQuote", "3", "4")), rows.map { it.value })
    }

    @Test
    fun `back-fills a history type page by page from the other-query service and caches the page in Room`() {
        // Kline is Recover.HISTORY, so the history handler asks the other-query service for a page
        // of target 2.
        val events = manager.getChannelEvent(Kline::class to arrayOf(HistoryParamSimpleImpl("2"))).test()

        val page = events.awaitEvent { it is ChannelEvent.Message.Output && it.dataType == "IKline" } as ChannelEvent.Message.Output
        // Compared as a set, so only which rows the page holds is checked, not their order.
        assertEquals(setOf(LiquidationSignal("IKline", 2, 7), LiquidationSignal("IKline", 2, 8)), page.collection.toSet())
        val query = generateSequence { server.takeRequest(0, TimeUnit.SECONDS) }.first { it.path!!.contains("GetOtherQuery") }
        // The columns come from the column list of Recover.History in Kline's configuration.
        assertEquals("分鐘", query.requestUrl!!.queryParameter("columns"))
        val rows = runBlocking(Dispatchers.IO) {
            manager.cache.additionDao().getAll("IKline_History2", CalendarUtil.getTaiwanTime().timeInMillis, 1)
        }
        assertEquals(listOf(listOf("IKline", "2", "7"), listOf("IKline", "2", "8")), rows.map { it.value })
    }

    @Test
    fun `updates a history channel from a given point with a page from the other-query service`() {
        val events = manager.getChannelEvent(Kline::class to arrayOf(HistoryParamSimpleImpl("2"))).test()
        events.awaitEvent { it is ChannelEvent.Message.Output && it.dataType == "IKline" }
        // A new reply for the other-query service, so the update's page can be told apart from the
        // first page by its minutes 5 and 6.
        otherQueryReply = MockResponse().setBody("""[["2","5"],["2","6"]]""")

        manager.updateChannelEvent(Kline::class to arrayOf<UpdateParam>(object : UpdateParam {
            // The update goes back from minute 7, which is a row of the first page.
            override val lastBase = LiquidationSignal("IKline", 2, 7)
            override val target = "2"
            // getParam tags the value with the Api class name, so the request body shows which
            // query the update used, and HistoryFromHead is expected.
            override fun getParam(apiEnum: Api) = "2 ${apiEnum::class.simpleName}"
        }))

        // Outputs from the first page also have type IKline, so the filter waits for the row with
        // minute 5.
        val page = events.awaitEvent { it is ChannelEvent.Message.Output && it.dataType == "IKline" && LiquidationSignal("IKline", 2, 5) in it.collection }
        assertEquals(setOf(LiquidationSignal("IKline", 2, 5), LiquidationSignal("IKline", 2, 6)), (page as ChannelEvent.Message.Output).collection.toSet())
        assertTrue(generateSequence { server.takeRequest(0, TimeUnit.SECONDS) }.any { it.body.readUtf8().contains(""""Value":"2 HistoryFromHead"""") })
    }

    @Test
    fun `subscribes a signal channel, back-fills its signals from the signal service and unsubscribes on cancel`() {
        // Sig uses the signal handler, and target 7 is the value sent under SigChannel's Channel
        // key.
        val events = manager.getChannelEvent(Sig::class to arrayOf(HistoryParamSimpleImpl("7"))).test()

        assertEquals(
            ChannelEvent.Message.Output("ISignal", listOf(LiquidationSignal("ISignal", 7, 5))),
            events.awaitEvent { it is ChannelEvent.Message.Output && it.dataType == "ISignal" }
        )
        awaitReceived { it.contains(""""action":"Subscribe","dataType":"ISignal"""") && it.contains(""""Value":"7"""") }
        // Cancelling the observer is enough to send the Unsubscribe frame, without calling
        // release().
        events.cancel()
        awaitReceived { it.contains(""""action":"Unsubscribe","dataType":"ISignal"""") && it.contains(""""Value":"7"""") }
    }

    @Test
    fun `back-fills the subscribed targets' rows from the REST service and caches them under the targets`() {
        // Tick is TARGET for both recover and deal-with, so the target handler fetches its rows
        // from GetTarget.
        val events = manager.getChannelEvent(Tick::class to arrayOf(HistoryParamSimpleImpl("2"))).test()

        val history = events.awaitEvent { it is ChannelEvent.Message.Output && it.dataType == "ITick" } as ChannelEvent.Message.Output
        assertEquals(listOf(LiquidationSignal("ITick", 2, 7)), history.collection)
        val getTarget = generateSequence { server.takeRequest(0, TimeUnit.SECONDS) }.first { it.path!!.contains("GetTarget") }
        // keyNamePath is taken from TickChannel's key path.
        assertEquals("Commodity", getTarget.requestUrl!!.queryParameter("keyNamePath"))
        // The targets are sent as a JSON array written inside the Value string, so target 2
        // appears as an escaped ["2"].
        assertTrue(getTarget.body.readUtf8().contains("\"Value\":\"[\\\"2\\\"]\""))
        val rows = runBlocking(Dispatchers.IO) {
            manager.cache.additionDao().getAll("ITick_TickChannel2", CalendarUtil.getTaiwanTime().timeInMillis, 1)
        }
        assertEquals(listOf(listOf("ITick", "2", "7")), rows.map { it.value })
    }

    @Test
    fun `back-fills a multiple type's rows by key from the REST service and caches them under the key`() {
        // The Board test waits on no event, so it waits on the server and then on the cache.
        manager.getChannelEvent(Board::class to arrayOf(HistoryParamSimpleImpl("2"))).test()

        // A wait of up to ten seconds for each request, because nothing in the observer shows when
        // GetMultiple was sent.
        val getMultiple = generateSequence { server.takeRequest(10, TimeUnit.SECONDS) }.first { it.path!!.contains("GetMultiple") }
        assertEquals("Commodity", getMultiple.requestUrl!!.queryParameter("keyNamePath"))
        assertTrue(getMultiple.body.readUtf8().contains("\"Value\":\"2\""))
        // Polls the cache every 50 ms for up to 200 tries, about ten seconds, because the rows are
        // written only after the reply and no event marks the moment.
        val rows = generateSequence {
            Thread.sleep(50)
            runBlocking(Dispatchers.IO) { manager.cache.additionDao().getAll("IBoard_Multiple2", CalendarUtil.getTaiwanTime().timeInMillis, 1) }
        }.take(200).first { it.isNotEmpty() }
        // The key Commodity and the row's flow group 9 come from Board's Recover.Multiple settings
        // and the server's reply.
        assertEquals(listOf("IBoard", "2", "9"), rows.first().value)
    }
}
