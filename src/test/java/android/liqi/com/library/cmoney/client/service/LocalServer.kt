/*
 * Is the base class of the client library's Robolectric tests. Before each test it starts the
 * server and configures APIClientManager with its URL. After each test it shuts the server down
 * and clears the shared instances and UserService, so the next test builds fresh ones. Tests queue
 * answers with reply, unwrap results with value and read requests with sent.
 */
package android.liqi.com.library.cmoney.client.service

import android.liqi.com.library.cmoney.client.service.manager.APIClientManager
import android.liqi.com.library.manager.SharedManager
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result
import io.reactivex.Observable
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.schedulers.Schedulers
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment

/**
 * Points the library's baseUrl at a MockWebServer on localhost and delivers main-thread results
 * on the calling thread, so a test can block on them.
 */
abstract class LocalServer {
    val server = MockWebServer()

    @Before
    fun startServer() {
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        server.start()
        // server.url("/") ends in a slash, which is trimmed to give a base without it.
        val baseUrl = server.url("/").toString().trimEnd('/')
        APIClientManager.config(APIClientManager.ClientConfiguration(RuntimeEnvironment.getApplication(), 9, 5, baseUrl))
    }

    @After
    fun stopServer() {
        server.shutdown()
        SharedManager.instance.clearSharedInstances()
        UserService.instance.clear()
        RxAndroidPlugins.reset()
    }

    fun reply(body: String, code: Int = 200) = server.enqueue(MockResponse().setResponseCode(code).setBody(body))

    /**
     * get() throws the error of a Failure, so a failed request fails the test at this call.
     */
    fun <T : Any> Observable<Result<T, FuelError>>.value(): T = blockingFirst().get()

    /** The form or query of the next request the server received. */
    fun sent(): String = server.takeRequest().let { it.body.readUtf8() + "&" + it.requestUrl?.query }
}
