/*
 * Checks the backend library's HTTP services and long polling loops against a MockWebServer.
 * configure queues reply bodies in the order the calls below take them. fetch returns a result, a
 * server error or an exception for one call, and Outcome collects what the polling callbacks
 * deliver. The service tests cover how a reply is routed to the result, the error or the
 * exception, the K-line cache, and the recent-changes cache keyed by date. The polling tests
 * follow the requests each loop sends and check when the loop stops.
 */
package com.privovio.kotlinbackendlib

import com.privovio.kotlinbackendlib.LongPolling.GetIndexTickInfoLongPolling
import com.privovio.kotlinbackendlib.LongPolling.GetNewMessageLongPolling
import com.privovio.kotlinbackendlib.OkHttpService.CMPortalService.GetRankingParam
import com.privovio.kotlinbackendlib.OkHttpService.CMPortalService.GetRankingService
import com.privovio.kotlinbackendlib.OkHttpService.ChipKService.GetRecentStockDataService
import com.privovio.kotlinbackendlib.OkHttpService.DtnoService.GetKLineDataService
import com.privovio.kotlinbackendlib.OkHttpService.MobileService.GetCustomGroupService
import com.privovio.kotlinbackendlib.Response.NewMessageResponse
import com.privovio.kotlinbackendlib.Variable.TickInfoSet
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException
import java.util.concurrent.TimeUnit

/** The rules the jobs rest on: how results reach the callbacks, the K-line cache, and the long polling loops. */
@RunWith(RobolectricTestRunner::class)
class ServiceRulesTest {
    /**
     * As a rule, the server is started before each test and shut down after it.
     */
    @get:Rule val server = MockWebServer()

    @Test
    fun `an error code goes to onServerError and a bad body or no server to onException`() {
        // Two bodies for the two fetches below: the first carries an error envelope, the second
        // cannot be parsed.
        server.configure("""{"Error":{"Code":5,"Message":"m"}}""", "not json")
        val refused = GetCustomGroupService().fetch(Unit)
        // The envelope's code and message are passed through unchanged, and a refused call brings
        // no results.
        assertEquals(5 to "m", refused.error!!.code to refused.error!!.message)
        assertTrue(refused.results.isEmpty())
        assertNotNull(GetCustomGroupService().fetch(Unit).exception)
        // With the server gone the connection is refused, which must surface as an IOException
        // rather than a server error.
        server.shutdown()
        assertTrue(GetCustomGroupService().fetch(Unit).exception is IOException)
    }

    @Test
    fun `the list services take the error envelope as a server error and an empty body as an exception`() {
        // The envelope here has a code and no message; the second reply is an empty body.
        server.configure("""{"Error":{"Code":7}}""", "")
        assertEquals(7, GetRankingService().fetch(GetRankingParam("2330", 10)).error!!.code)
        assertNotNull(GetRankingService().fetch(GetRankingParam("2330", 10)).exception)
    }

    @Test
    fun `K-lines are read by column and the same request is then answered from the cache`() {
        // The fifth column "2" gives closePrice 2.0, and the eighth, "4", gives totalVolume 4000,
        // so the volume is read in thousands. The tenth, "0.2", gives quoteChange; the "x" sits in
        // a column these checks do not read.
        server.configure("""{"Data":[["20200102","1","3","0.5","2","10","x","4","0.1","0.2"]]}""")
        val param = GetKLineDataService.GetKLineDataParam("CACHED", 1, 1)
        val line = GetKLineDataService().fetch(param).result[0]
        assertEquals(listOf(2.0, 4000L, 0.2), listOf(line.closePrice, line.totalVolume, line.quoteChange))
        // The same parameters must return the same line without a second reply, which the queue
        // does not hold.
        assertEquals(listOf(line), GetKLineDataService().fetch(param).result)
        // Only the first fetch reached the server; the second was answered from the cache.
        assertEquals(1, server.requestCount)
    }

    /** The recent stock changes held for one trade date do not answer another date. */
    @Test
    fun `recent stock changes held for one date are not given for another`() {
        // One body per trade date, each naming a different stock.
        server.configure("""{"Data":[["2330","","","1.5"]]}""", """{"Data":[["2317","","","-2"]]}""")
        assertEquals(setOf("2330"), GetRecentStockDataService().fetch("20991230").result.keys)
        assertEquals(setOf("2317"), GetRecentStockDataService().fetch("20991231").result.keys)
        // Both dates reached the server, so the entry held for the first date did not answer the
        // second.
        assertEquals(2, server.requestCount)
    }

    @Test
    fun `index polling seeds an empty chart at the reference price and stops when the market closes`() {
        // An empty chart with reference price 100.5, in a reply that also says the market is
        // closed.
        server.configure("""{"TickInfoSet":[{"Commkey":"TSE","StatusCode":2,"RefPr":100.5,"ChartData":[]}],"IsMarketClosed":true}""")
        val outcome = Outcome<TickInfoSet>()
        GetIndexTickInfoLongPolling().apply { setOnNewTick(outcome) }.startPolling(arrayListOf("TSE"))
        // The empty chart is seeded with one point at the reference price, flagged init.
        val chart = outcome.await().result.chartData!!
        assertEquals(100.5 to true, chart.single().closePrice to chart.single().init)
        // Takes the single poll; a second one within 200 ms would mean the loop kept going after
        // the close.
        server.takeRequest()
        assertNull(server.takeRequest(200, TimeUnit.MILLISECONDS))
    }

    @Test
    fun `message polling follows the room's status code until the server stops it`() {
        // The first reply reports room status 3; the second tells the loop to stop.
        server.configure("""{"RoomInfos":[{"StatusCode":3}]}""", """{"IsStopPolling":true}""")
        val outcome = Outcome<NewMessageResponse>()
        GetNewMessageLongPolling().apply { setOnNewTick(outcome) }
            .startPolling(GetNewMessageLongPolling.LongPollingParam().apply { roomId = 4 })
        // await(2) waits for both deliveries, and the second must carry the stop flag.
        assertTrue(outcome.await(2).results[1].isStopPolling)
        // The first poll sends statusCodes "0"; the second sends the 3 from the first reply, so
        // each request carries the last status forward.
        assertEquals(listOf("0", "3"), List(2) { server.takeRequest().requestUrl!!.queryParameter("statusCodes") })
        // No third request follows the stop.
        assertNull(server.takeRequest(200, TimeUnit.MILLISECONDS))
    }

    @Test
    fun `a cancelled poll asks no more`() {
        // Only one body is queued, enough for at most one poll.
        server.configure("""{"RoomInfos":[{"StatusCode":3}]}""")
        val outcome = Outcome<NewMessageResponse>()
        val polling = GetNewMessageLongPolling().apply { setOnNewTick(outcome) }
        polling.startPolling(GetNewMessageLongPolling.LongPollingParam().apply { roomId = 4 })
        // Cancelled right after starting, while the first call may still be in flight.
        polling.cancelLongPolling()
        // The cancelled call reaches the callback as an IOException.
        assertTrue(outcome.await().exception is IOException)
        Thread.sleep(200)
        // After 200 ms there is still no successful result, and at most the one request made
        // before the cancel reached the server.
        assertTrue(outcome.results.isEmpty() && server.requestCount <= 1)
    }
}
