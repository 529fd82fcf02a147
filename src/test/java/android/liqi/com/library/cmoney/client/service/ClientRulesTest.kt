/*
 * Runs under Robolectric against LocalServer's MockWebServer: each test queues a reply, calls a
 * service and blocks on its first emission. The tests cover how an Error body becomes a failure:
 * an IISErrorException, or a CMAuthFailException for code 101, together with a report on
 * apiFailSubject. They also cover market-index polling that ends on a closed-market answer, logout
 * clearing the shared service instances, and the shape checks of the JSON helpers and the date
 * converter.
 */
package android.liqi.com.library.cmoney.client.service

import android.liqi.com.library.cmoney.client.service.deserializers.DateTypeConverter
import android.liqi.com.library.cmoney.client.service.deserializers.ErrorDeserializer
import android.liqi.com.library.cmoney.client.service.deserializers.JsonArrayDeserializer
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import android.liqi.com.library.cmoney.client.service.manager.APIClientManager
import android.liqi.com.library.cmoney.client.service.requests.CMAuthFailException
import android.liqi.com.library.cmoney.client.service.requests.IISErrorException
import com.github.kittinunf.result.Result
import com.google.gson.GsonBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

/** The rules the jobs rest on: error bodies, logout, and the shared deserializers. */
@RunWith(RobolectricTestRunner::class)
class ClientRulesTest : LocalServer() {

    @Test
    fun `an error body fails the call with its IISError and reports an ApiFail`() {
        // The observer subscribes before the call so that the report made during the call is
        // recorded.
        val fails = APIClientManager.sharedManager.apiFailSubject.test()
        reply("""{"Error":{"Code":9,"Message":"no group"}}""")

        // The HTTP status is 200, so the failure comes from the body's Error object alone.
        val result = MobileService.getInstance().deleteCustomGroup(3).blockingFirst()

        val exception = (result as Result.Failure).error.exception
        assertEquals("no group", (exception as IISErrorException).error.msg)
        assertEquals(1, fails.valueCount())
    }

    @Test
    fun `error code 101 is an auth failure`() {
        reply("""{"Error":{"Code":101,"Message":"token expired"}}""")

        val result = MobileService.getInstance().deleteCustomGroup(3).blockingFirst()

        val exception = (result as Result.Failure).error.exception
        assertTrue(exception is CMAuthFailException)
        // The server's Message becomes the exception's message.
        assertEquals("token expired", exception.message)
    }

    @Test
    fun `index polling stops at the answer that tells the market is closed`() {
        reply("""{"IsMarketClosed":true,"TickInfoSet":[{"Commkey":"TWA00","SalePr":17520.5,"ChartData":[]}]}""")

        val infos = MarketIndexIPollingService.instance.connectChannel(listOf("TWA00")).test()
        infos.awaitCount(1)
        // The test waits past the first answer so that any further poll would reach the server
        // before the request count is read.
        Thread.sleep(500)

        assertTrue(infos.values().last()["TWA00"]!!.isMarketClose)
        // A count of exactly one shows that no poll followed the closed-market answer.
        assertEquals(1, server.requestCount)
    }

    @Test
    fun `logout clears the shared service instances`() {
        val before = MobileService.getInstance()
        // getInstance hands back one shared instance until something clears it.
        assertSame(before, MobileService.getInstance())
        // An empty body is queued for any request logout sends.
        reply("{}")

        UserService.instance.logout()

        assertEquals(CurrentLoginStatus.LOGOUT, UserService.instance.currentLoginStatus.value)
        assertNotSame(before, MobileService.getInstance())
    }

    @Test
    fun `json helpers give null for the wrong shape instead of throwing`() {
        // Each helper returns null for the wrong shape: an array for the object helper, an object
        // for the array helper, and a plain string where the Error object is expected.
        // deserializeCode reads Code from the Error object.
        assertNull(JsonObjectDeserializer().deserialize("[1]"))
        assertNull(JsonArrayDeserializer().deserialize("{\"a\":1}"))
        assertNull(ErrorDeserializer("""{"Error":"plain"}""").deserialzeIISError())
        assertEquals(4, ErrorDeserializer("""{"Error":{"Code":4,"Message":"m"}}""").deserializeCode())
    }

    @Test
    fun `dates are read from epoch millis`() {
        val gson = GsonBuilder().registerTypeAdapter(Date::class.java, DateTypeConverter()).create()

        // The converter reads a JSON number as milliseconds since the epoch, so 1600000000000
        // gives Date(1600000000000).
        assertEquals(Date(1600000000000), gson.fromJson("1600000000000", Date::class.java))
    }
}
