/*
 * Shared helpers for feature tests: a fixed sequence of three failing replies, the matching
 * assertions, and a decoder for form bodies. The two failure helpers belong together, because each
 * result index matches one queued reply.
 */
package com.privovio.backend2

import com.privovio.backend2.base.model.exception.EmptyBodyException
import com.privovio.backend2.base.model.exception.ServerException
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import retrofit2.HttpException
import java.net.URLDecoder

/**
 * Queues an HTTP 500, a 204 with no body and an error body, in that order.
 */
fun MockWebServer.enqueueTheThreeFailures() {
    enqueue(MockResponse().setResponseCode(500).setBody("{}"))
    enqueue(MockResponse().setResponseCode(204))
    // Status 200, but with an Error object carrying code 9001, which the third call must surface
    // as a ServerException.
    enqueue(MockResponse().setBody("""{"Error":{"Code":9001,"Message":"bad args"}}"""))
}

/**
 * The results of three calls answered by enqueueTheThreeFailures.
 */
fun assertTheThreeFailures(results: List<Result<*>>) {
    assertEquals(500, (results[0].exceptionOrNull() as HttpException).code())
    assertTrue(results[1].exceptionOrNull() is EmptyBodyException)
    val server = results[2].exceptionOrNull() as ServerException
    assertEquals(9001, server.code)
    assertEquals("bad args", server.message)
}

/**
 * The form body, decoded.
 */
fun RecordedRequest.form(): String = URLDecoder.decode(body.readUtf8(), "UTF-8")
