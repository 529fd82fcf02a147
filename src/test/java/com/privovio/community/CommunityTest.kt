/*
 * Prepares every community test. A MockWebServer answers each request from answers by path
 * fragment and records it. The backend and community Koin modules are started against that server,
 * and the preferences are seeded with a member and channel. Tests drive the code and poll with
 * await, which runs the main looper between checks. Everything is torn down after each test so the
 * next one can start Koin again.
 */
package com.privovio.community

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.privovio.backend2.base.di.backendBaseModule
import com.privovio.backend2.base.model.BackendHelper
import com.privovio.backend2.common.di.commonServiceModule
import com.privovio.backend2.media.di.mediaServiceModule
import com.privovio.backend2.mobileocean.di.mobileOceanServiceModule
import com.privovio.backend2.notes.di.notesServiceModule
import com.privovio.backend2.ocean.di.oceanServiceModule
import com.privovio.backend2.realtimeaftermarket.di.realtimeAfterMarketServiceModule
import com.privovio.community.di.COMMUNITY_SHARED_PREFERENCES_NAME
import com.privovio.community.di.communityBaseModule
import com.privovio.community.di.communityDatabaseModule
import com.privovio.community.di.communityHelperModule
import com.privovio.community.di.communityLocalDataSourceModule
import com.privovio.community.di.communityParserModule
import com.privovio.community.di.communityRemoteDataSourceModule
import com.privovio.community.di.communityRemoteServiceModule
import com.privovio.community.di.communityRepositoryModule
import com.privovio.community.di.communityUseCaseModule
import com.privovio.community.di.communityViewModelModule
import com.privovio.community.utils.CommunitySharedPreferences
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.Koin
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The community's Koin modules as the app loads them, on the backend's, against a local server
 * that answers each path with the body given for it.
 */
@RunWith(RobolectricTestRunner::class)
abstract class CommunityTest {
    protected val server = MockWebServer()
    protected val answers = mutableMapOf<String, String>()
    /**
     * A copy-on-write list, because the server records requests on its own thread while the tests
     * read them.
     */
    protected val requests = java.util.concurrent.CopyOnWriteArrayList<RecordedRequest>()
    protected lateinit var koin: Koin
    /**
     * Resolved from Koin on every read, so it only works once startCommunity has set koin.
     */
    protected val prefs get() = koin.get<CommunitySharedPreferences>(COMMUNITY_SHARED_PREFERENCES_NAME)

    @Before
    fun startCommunity() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests += request
                // The first key, in insertion order, that occurs anywhere in the path wins. A path
                // with no matching key gets a 404, so clearing answers makes every call fail.
                val body = answers.entries.firstOrNull { request.path!!.contains(it.key) }?.value
                return if (body == null) MockResponse().setResponseCode(404) else MockResponse().setBody(body)
            }
        }
        server.start()
        // Set before Koin starts, so the backend services built by the modules point at the local
        // server.
        BackendHelper.defaultDomainUrl = server.url("/").toString()
        koin = startKoin {
            androidContext(ApplicationProvider.getApplicationContext<Application>())
            modules(
                backendBaseModule, commonServiceModule, mediaServiceModule, mobileOceanServiceModule,
                notesServiceModule, oceanServiceModule, realtimeAfterMarketServiceModule,
                communityBaseModule, communityViewModelModule, communityRepositoryModule,
                communityLocalDataSourceModule, communityRemoteDataSourceModule, communityDatabaseModule,
                communityRemoteServiceModule, communityHelperModule, communityUseCaseModule, communityParserModule
            )
        }.koin
        // Seeds the member (app 9, guid g-1, token t-1) and the channel id that the community code
        // reads from preferences.
        prefs.apply { appId = 9; guid = "g-1"; authToken = "t-1"; communityChannelId = 1661838L }
    }

    @After
    fun stopCommunity() {
        // Koin allows one global start at a time, so it is stopped here before the next test calls
        // startKoin.
        stopKoin()
        server.shutdown()
    }

    /** Runs the main looper until [done], for work that hops to IO threads and back. */
    protected fun <T> await(done: () -> T?): T {
        // At most 500 rounds of about 10 ms each, roughly five seconds plus looper time. A null
        // result means not done yet, which is why callers use takeIf to reject partial states.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            done()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("Timed out")
    }

    /** Runs [block] off the main thread, as Room asks. */
    protected fun <T> offMain(block: () -> T): T =
        java.util.concurrent.Executors.newSingleThreadExecutor().submit(block).get()

    /**
     * Returns the most recent matching request, and throws NoSuchElementException when none was
     * made.
     */
    protected fun request(pathPart: String) = requests.last { it.path!!.contains(pathPart) }
}
