/*
 * Runs the guest-to-cellphone binding through the RegisterCellphonePasswordViewModel that Koin
 * supplies to a FragmentActivity, with every request answered as a success by a local server.
 * Requests go to the server through BackendHelper's default domain, and an extra Koin module
 * supplies the guest's identity as a MemberApiParam. The test observes the view model's success
 * LiveData, then checks the saved preferences and the UpdatePassword and CheckBindingVerifyCode
 * request bodies.
 */
package com.privovio.loginlibrary

import android.app.Application
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.test.core.app.ApplicationProvider
import com.privovio.backend2.base.di.backendBaseModule
import com.privovio.backend2.base.model.BackendHelper
import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.cellphone.di.cellphoneServiceModule
import com.privovio.crypto.di.CryptoHelper
import com.privovio.loginlibrary.di.loginSharedPreferencesModule
import com.privovio.loginlibrary.di.visitBindRepositoryModule
import com.privovio.loginlibrary.di.visitBindViewModelModule
import com.privovio.loginlibrary.module.variable.loginlibraryenum.LoginType
import com.privovio.loginlibrary.util.LoginLibrarySharedPreferenceManager
import com.privovio.loginlibrary.view.visitbind.registery.RegisterCellphonePasswordViewModel
import com.privovio.tools_android.util.Md5
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.ConcurrentHashMap

/** Binding a guest account to a cellphone through the visitbind view models as Koin sets them up. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class VisitBindJobsTest {
    private val server = MockWebServer()
    /**
     * Keyed by the path's last segment, so a second call to the same endpoint would replace the
     * first body.
     */
    private val bodies = ConcurrentHashMap<String, String>()
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        CryptoHelper.registerTink()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                bodies[request.path!!.substringAfterLast('/')] = request.body.readUtf8()
                // Every endpoint gets the same success reply, so this test follows only the path
                // where both steps succeed.
                return MockResponse().setBody("""{"ResponseCode":1,"IsSuccess":true}""")
            }
        }
        server.start()
        // Aims the backend modules at the mock server before Koin builds them.
        BackendHelper.defaultDomainUrl = server.url("/").toString()
        startKoin {
            androidContext(app)
            modules(
                backendBaseModule, cellphoneServiceModule, loginSharedPreferencesModule,
                visitBindRepositoryModule, visitBindViewModelModule,
                // The app hands in the logged-in guest.
                module { factory { MemberApiParam(7, "guest-guid", "guest-token") } }
            )
        }
    }

    @After
    fun stop() {
        stopKoin()
        server.shutdown()
    }

    @Test
    fun `setting the password binds the guest to the cellphone and saves it as the login`() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Resolved from Koin for this activity, so it gets the repositories and the guest
        // MemberApiParam above.
        val viewModel = activity.getViewModel<RegisterCellphonePasswordViewModel>()
        var success: Pair<Boolean, String>? = null
        // The activity was set up through resume, so the observer is active and receives the
        // value.
        viewModel.registerSuccess.observe(activity, Observer { success = it })

        viewModel.register("guest-pw", "newpw12", "+886", "912345678")
        // Polls for at most 200 × 25 ms, draining the main looper so the posted LiveData value
        // reaches the observer.
        for (i in 1..200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (success != null) break
            Thread.sleep(25)
        }

        // On success the view model reports true together with the new password as the user typed
        // it.
        assertEquals(true to "newpw12", success)
        val preferences = LoginLibrarySharedPreferenceManager.getInstance(app)
        assertEquals("912345678", preferences.userAccount)
        assertEquals(LoginType.AUTO_CELLPHONE, preferences.nowLoginType)
        // The preferences keep the MD5 of the new password, and that same hash, not the plain
        // text, goes out as NewPassword.
        assertEquals(Md5("newpw12"), preferences.guestPassword)
        val update = bodies.getValue("UpdatePassword")
        assertTrue(update, update.contains("Guid=guest-guid") && update.contains("NewPassword=${Md5("newpw12")}"))
        val bind = bodies.getValue("CheckBindingVerifyCode")
        // The country code is sent without its plus sign, and the cellphone number exactly as
        // given.
        assertTrue(bind, bind.contains("CountryCode=886") && bind.contains("Cellphone=912345678"))
    }
}
