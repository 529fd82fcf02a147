/*
 * Turns the library's callback-based services into blocking calls for tests. Outcome collects
 * every onResponse result and keeps the last server error or exception. await() pumps
 * Robolectric's main looper, because results are posted there. fetch() attaches an Outcome to a
 * service before starting it. configure() queues reply bodies and sets the shared BackendService
 * setting.
 */
package com.privovio.kotlinbackendlib

import android.os.Looper
import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.OkHttpService.Variable.OnServiceResult
import com.privovio.kotlinbackendlib.Variable.AppId
import com.privovio.kotlinbackendlib.Variable.Error
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.robolectric.Shadows.shadowOf

/** Records what a service reports; await() runs the main looper, where results are posted, until one arrives. */
class Outcome<T> : OnServiceResult<T> {
    val results = mutableListOf<T>()
    var error: Error? = null
    var exception: Exception? = null
    /**
     * Requires exactly one response; single() throws on zero results or on several.
     */
    val result get() = results.single()

    override fun onResponse(result: T) { results += result }
    override fun onServerError(error: Error) { this.error = error }
    override fun onException(exception: Exception) { this.exception = exception }

    fun await(count: Int = 1): Outcome<T> {
        val end = System.currentTimeMillis() + 5000
        // Stops at count results, at any error or exception, or after 5 s. On timeout it returns
        // without throwing, so the test's own assertion is what fails.
        while (results.size < count && error == null && exception == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return this
    }
}

/** Starts a service as a caller does and waits for its outcome. */
fun <P, R> GetServiceBase<P, R>.fetch(param: P): Outcome<R> =
    Outcome<R>().also { setResultEvent(it); startGetServiceAsync(param) }.await()

/** Points the library at this server, with app 20 and member g1/t1. */
fun MockWebServer.configure(vararg bodies: String): BackendService.BackendServiceSetting {
    // Bodies are served in the order given, one per request.
    bodies.forEach { enqueue(MockResponse().setBody(it)) }
    return BackendService.instance.setting.apply {
        serverUrl = url("/").toString(); appId = AppId.Freeman; guid = "g1"; authToken = "t1"
    }
}
