/*
 * Each test gets a fresh server and a fresh Koin context: startBackend starts the server, points
 * BackendHelper.defaultDomainUrl at it, then starts Koin; stopBackend stops Koin before shutting
 * the server down.
 */
package com.privovio.backend2

import com.privovio.backend2.base.di.backendBaseModule
import com.privovio.backend2.base.model.BackendHelper
import com.privovio.backend2.base.model.request.MemberApiParam
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Before
import org.koin.core.KoinComponent
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.module.Module

/**
 * Starts Koin with backendBaseModule and the feature's modules, its base URL pointed at a
 * MockWebServer on localhost.
 */
abstract class LocalBackend(private vararg val features: Module) : KoinComponent {
    protected val server = MockWebServer()
    protected val member = MemberApiParam(appId = 9, guid = "guid-1", authToken = "token-1")

    @Before
    fun startBackend() {
        server.start()
        // Set before Koin starts, so anything resolved afterwards sees the local server.
        BackendHelper.defaultDomainUrl = server.url("/").toString()
        startKoin { modules(listOf(backendBaseModule) + features) }
    }

    @After
    fun stopBackend() {
        stopKoin()
        server.shutdown()
    }

    /**
     * Replies are served first in, first out, so queue them in the order the calls will be made.
     */
    protected fun reply(body: String, code: Int = 200) =
        server.enqueue(MockResponse().setResponseCode(code).setBody(body))

    /**
     * Takes the oldest recorded request, blocking until one arrives.
     */
    protected fun sentBody() = server.takeRequest().body.readUtf8()

    /**
     * Runs the suspending test body on the test thread and returns only when it has finished.
     */
    protected fun call(block: suspend () -> Unit) = runBlocking { block() }
}
