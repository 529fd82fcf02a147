package com.privovio.loginlibrary

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import com.privovio.backend2.base.di.backendBaseModule
import com.privovio.backend2.billing.di.billingServiceModule
import com.privovio.backend2.cellphone.di.cellphoneServiceModule
import com.privovio.backend2.common.di.commonServiceModule
import com.privovio.backend2.notification.di.notificationServiceModule
import com.privovio.crypto.di.CryptoHelper
import com.privovio.loginlibrary.di.loginServiceModule
import com.privovio.loginlibrary.di.loginSharedPreferencesModule
import com.privovio.loginlibrary.di.memberProfileCacheModule
import com.privovio.loginlibrary.di.visitBindRepositoryModule
import com.privovio.loginlibrary.module.variable.loginlibraryenum.LoginAction
import com.privovio.loginlibrary.util.LoginLibrarySharedPreferenceManager
import com.privovio.loginlibrary.view.base.LoginLibraryMainActivity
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
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The login library's jobs through LoginLibraryMainActivity, its pages and the Koin modules the
 * app loads, against a local server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class LoginLibraryJobsTest {
    private val server = MockWebServer()
    private val paths = CopyOnWriteArrayList<String>()
    private val bodies = CopyOnWriteArrayList<String>()
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        CryptoHelper.registerTink()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.path!!
                paths += path
                bodies += request.body.readUtf8()
                val body = when {
                    path.endsWith("Login/Email") ->
                        """{"ResponseCode":1,"Guid":"g-1","AuthToken":"t-1","MemberPk":42,"IsFirstLogin":false}"""
                    path.endsWith("Authorization/Status") -> """{"State":"Phone","ExpireTime":0}"""
                    path.endsWith("GetAccountInfo") -> """{"ResponseCode":1,"Cellphone":""}"""
                    path.endsWith("Member/Profile") -> """{"ResponseCode":1,"NickName":"Ann"}"""
                    else -> """{"ResponseCode":1}"""
                }
                return MockResponse().setBody(body)
            }
        }
        server.start()
        startKoin {
            androidContext(app)
            modules(
                backendBaseModule, commonServiceModule, cellphoneServiceModule, billingServiceModule,
                notificationServiceModule, loginServiceModule, loginSharedPreferencesModule,
                memberProfileCacheModule, visitBindRepositoryModule
            )
        }
    }

    @After
    fun stop() {
        stopKoin()
        server.shutdown()
    }

    private fun openLoginPage(redirect: Intent): LoginLibraryMainActivity {
        val support = LoginLibraryMainActivity.IntentBuilder.BackportSupport(
            7, server.url("/").toString(), null, null, null, null, "push-1"
        )
        val intent = LoginLibraryMainActivity.IntentBuilder(app, redirect, support)
            .setLoginAction(LoginAction.TO_LOGIN)
            .build()
        return Robolectric.buildActivity(LoginLibraryMainActivity::class.java, intent).setup().get()
    }

    /** Runs the main looper while the background calls answer, until [done]. */
    private fun waitUntil(done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
    }

    @Test
    fun `logging in by email saves the session and opens the redirect`() {
        val redirect = Intent("after.login")
        val activity = openLoginPage(redirect)

        activity.findViewById<EditText>(R.id.login_account_editText)!!.setText("ann@example.com")
        activity.findViewById<EditText>(R.id.login_password_editText)!!.setText("secret1")
        activity.findViewById<android.view.View>(R.id.login_login_button)!!.performClick()
        waitUntil { activity.isFinishing }

        assertTrue(activity.isFinishing)
        assertEquals("after.login", shadowOf(activity).nextStartedActivity.action)
        val preferences = LoginLibrarySharedPreferenceManager.getInstance(app)
        assertEquals("t-1", preferences.authToken)
        assertEquals("ann@example.com", preferences.userAccount)
        val login = bodies[paths.indexOfFirst { it.endsWith("Login/Email") }]
        assertTrue(login, login.contains("ann%40example.com") || login.contains("ann@example.com"))
    }
}
