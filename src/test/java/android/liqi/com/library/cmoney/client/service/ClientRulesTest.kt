/*
 * Checks the client library's shared rules against a local server from LocalServer: each test
 * hands the server its answer through reply, makes one call, and inspects the result or side
 * effect. An error body becomes a Result.Failure carrying an IISErrorException (or a
 * CMAuthFailException for code 101), and the shared fail subject reports it. Index polling halts
 * after a market-closed answer, and logout drops the cached MobileService. The deserializers
 * return null on the wrong JSON shape. An oversized image that cannot be decoded is uploaded
 * unchanged.
 */
package android.liqi.com.library.cmoney.client.service

import android.liqi.com.library.cmoney.client.service.deserializers.DateTypeConverter
import android.liqi.com.library.cmoney.client.service.deserializers.ErrorDeserializer
import android.liqi.com.library.cmoney.client.service.deserializers.JsonArrayDeserializer
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import android.liqi.com.library.cmoney.client.network.MultipartBody
import android.liqi.com.library.cmoney.client.service.manager.APIClientManager
import android.liqi.com.library.cmoney.client.service.requests.CMAuthFailException
import android.liqi.com.library.cmoney.client.service.requests.IISErrorException
import android.liqi.com.library.cmoney.client.service.requests.PostArticleRequest
import android.liqi.com.library.utility.BitmapUtils
import android.liqi.com.library.utility.upLoadLimitSize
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
import org.robolectric.shadows.ShadowBitmapFactory
import java.io.File
import java.util.Date

/** The rules the jobs rest on: error bodies, logout, the shared deserializers, and image uploads. */
@RunWith(RobolectricTestRunner::class)
class ClientRulesTest : LocalServer() {

    @Test
    fun `an error body fails the call with its IISError and reports an ApiFail`() {
        // Subscribed before the call, so the failure the call reports is recorded.
        val fails = APIClientManager.sharedManager.apiFailSubject.test()
        reply("""{"Error":{"Code":9,"Message":"no group"}}""")

        // The call yields a Result rather than throwing, so the outcome is read by casting it; a
        // Success would fail the cast.
        val result = MobileService.getInstance().deleteCustomGroup(3).blockingFirst()

        val exception = (result as Result.Failure).error.exception
        assertEquals("no group", (exception as IISErrorException).error.msg)
        // Exactly one fail report for one failed call.
        assertEquals(1, fails.valueCount())
    }

    @Test
    fun `error code 101 is an auth failure`() {
        // Only the code differs from the first test, so 101 is what turns the same shape into an
        // auth failure.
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
        // The first value arrives, then the 500 ms sleep gives any further poll time to reach the
        // server; a request count of 1 shows none did.
        infos.awaitCount(1)
        Thread.sleep(500)

        // Each emitted value is keyed by commkey, and the last one marks TWA00 as closed.
        assertTrue(infos.values().last()["TWA00"]!!.isMarketClose)
        assertEquals(1, server.requestCount)
    }

    @Test
    fun `logout clears the shared service instances`() {
        val before = MobileService.getInstance()
        // Repeated calls return the same cached instance until logout.
        assertSame(before, MobileService.getInstance())
        // An empty JSON object answers any request that logout makes.
        reply("{}")

        UserService.instance.logout()

        assertEquals(CurrentLoginStatus.LOGOUT, UserService.instance.currentLoginStatus.value)
        assertNotSame(before, MobileService.getInstance())
    }

    @Test
    fun `json helpers give null for the wrong shape instead of throwing`() {
        assertNull(JsonObjectDeserializer().deserialize("[1]"))
        assertNull(JsonArrayDeserializer().deserialize("{\"a\":1}"))
        // Error is a plain string here rather than an object, so no IISError can be built.
        assertNull(ErrorDeserializer("""{"Error":"plain"}""").deserialzeIISError())
        assertEquals(4, ErrorDeserializer("""{"Error":{"Code":4,"Message":"m"}}""").deserializeCode())
    }

    @Test
    fun `dates are read from epoch millis`() {
        val gson = GsonBuilder().registerTypeAdapter(Date::class.java, DateTypeConverter()).create()

        // The raw number is read as milliseconds since the epoch, the same unit Date(long) takes.
        assertEquals(Date(1600000000000), gson.fromJson("1600000000000", Date::class.java))
    }

    /** An article's picture over the upload limit that cannot be decoded is sent as it is. */
    @Test
    fun `an article image too large that cannot be decoded is uploaded as it is`() {
        // As on a device, bytes that are no picture decode to nothing.
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        val file = File.createTempFile("picture", ".jpg").apply {
            // One byte over the limit, and filled with 'x', so it is not a picture.
            writeBytes(ByteArray(BitmapUtils.upLoadLimitSize.toInt() + 1) { 'x'.code.toByte() })
        }
        val request = PostArticleRequest(PostArticleRequest.Scope.Create(), "hi", PostArticleRequest.Config().apply { localImagePath = file.path })

        // single() requires exactly one file part, and it must be the original temp file rather
        // than a processed copy.
        assertEquals(file, request.multipartBody()!!.filterIsInstance<MultipartBody.FileData>().single().file)
    }
}
