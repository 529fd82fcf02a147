package com.privovio.backend2

import com.privovio.backend2.base.di.backendBaseModule
import com.privovio.backend2.base.model.BackendHelper
import com.privovio.backend2.base.model.exception.EmptyBodyException
import com.privovio.backend2.base.model.exception.ServerException
import com.privovio.backend2.base.model.request.MemberApiParam
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.koin.core.Koin
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.module.Module
import retrofit2.HttpException

/**
 * Starts a feature's Koin module on the backend base, with the base URL pointed at a local
 * MockWebServer, so each test goes through the real …Web, Retrofit and Gson.
 */
abstract class BackendWebTest(private val featureModule: Module) {
    protected val server = MockWebServer()
    protected val member = MemberApiParam(appId = 7, guid = "g-1", authToken = "t-1")
    protected lateinit var koin: Koin

    @Before
    fun startServer() {
        server.start()
        BackendHelper.defaultDomainUrl = server.url("/").toString()
        koin = startKoin { modules(backendBaseModule, featureModule) }.koin
    }

    @After
    fun stopServer() {
        stopKoin()
        server.shutdown()
    }

    protected fun reply(body: String, code: Int = 200) {
        server.enqueue(MockResponse().setResponseCode(code).setBody(body))
    }

    protected fun taken(): RecordedRequest = server.takeRequest()

    protected fun RecordedRequest.form(): String = java.net.URLDecoder.decode(body.readUtf8(), "UTF-8")

    /**
     * Queues an HTTP 500, a 204 with no body and an error body, in that order.
     */
    protected fun replyTheThreeFailures() {
        reply("{}", code = 500)
        reply("", code = 204)
        reply("""{"Error":{"Code":9001,"Message":"bad args"}}""")
    }

    protected fun assertTheThreeFailures(results: List<Result<*>>) {
        assertEquals(500, (results[0].exceptionOrNull() as HttpException).code())
        assertTrue(results[1].exceptionOrNull() is EmptyBodyException)
        val server = results[2].exceptionOrNull() as ServerException
        assertEquals(9001, server.code)
        assertEquals("bad args", server.message)
    }
}
