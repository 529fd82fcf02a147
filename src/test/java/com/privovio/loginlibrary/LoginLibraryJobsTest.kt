/*
 * Exercises the login library's email and guest paths through LoginLibraryMainActivity. These are
 * guest entry from the first-use page, automatic login with a saved session, logout when the
 * activity opens with no login action, email registration and email login. A MockWebServer
 * dispatcher records every path and body in two parallel lists and answers by path suffix. Each
 * test opens the activity with a BackportSupport that names the server, an optional guid and
 * token, and a saved account, then pumps the main looper until the activity finishes or shows its
 * dialog. Koin with the app's modules is started before each test and stopped after it.
 */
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
import org.koin.core.context.loadKoinModules
import org.koin.core.context.startKoin
import org.koin.dsl.module
import com.privovio.loginlibrary.module.async.IGetCloudMessageToken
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
    /**
     * paths and bodies are appended together in dispatch, so the same index gives a request's path
     * and its body. They are copy-on-write lists because dispatch runs on the server's thread
     * while the test reads them on its own thread.
     */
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
                // Matched by path suffix, where the first match wins; anything else gets a bare
                // ResponseCode 1.
                val body = when {
                    path.endsWith("Login/Email") ->
                        """{"ResponseCode":1,"Guid":"g-1","AuthToken":"t-1","MemberPk":42,"IsFirstLogin":false}"""
                    path.endsWith("Authorization/Status") -> """{"State":"Phone","ExpireTime":0}"""
                    // Answers with an empty cellphone for the account.
                    path.endsWith("GetAccountInfo") -> """{"ResponseCode":1,"Cellphone":""}"""
                    path.endsWith("Member/Profile") -> """{"ResponseCode":1,"NickName":"Ann"}"""
                    path.endsWith("Register/Guest") -> """{"ResponseCode":1,"Account":"guest-7","Password":"pw-7"}"""
                    // Reports the saved token as legal with no renewal notice, which lets the
                    // automatic login finish.
                    path.endsWith("CheckAuthLife") -> """{"IsLegal":true,"IsNeedRenewMention":false}"""
                    else -> """{"ResponseCode":1}"""
                }
                // Every path gets the same 200 response shape, differing only in body.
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
        // Stopped so that the next test's startKoin does not meet a context that is already
        // running.
        stopKoin()
        server.shutdown()
    }

    private fun openLoginPage(
        redirect: Intent,
        action: LoginAction? = LoginAction.TO_LOGIN,
        guid: String? = null,
        token: String? = null
    ): LoginLibraryMainActivity {
        val support = LoginLibraryMainActivity.IntentBuilder.BackportSupport(
            7, server.url("/").toString(), guid, token, "ann@example.com", null, "push-1"
        )
        val builder = LoginLibraryMainActivity.IntentBuilder(app, redirect, support)
        // With action null the intent carries no login action, which the automatic-login and
        // logout tests rely on.
        if (action != null) builder.setLoginAction(action)
        val intent = builder.build()
        // setup() brings the activity to resumed, so its first page or automatic flow has begun.
        return Robolectric.buildActivity(LoginLibraryMainActivity::class.java, intent).setup().get()
    }

    /** Runs the main looper while the background calls answer, until [done]. */
    private fun waitUntil(done: () -> Boolean) {
        // At most 200 rounds of 25 ms, about 5 s; it returns without failing on timeout, leaving
        // the assertion to fail instead.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
    }

    private fun dialogCode(activity: LoginLibraryMainActivity): String? {
        // The dialog may sit inside a page's child fragment manager, so one level of children is
        // searched as well as the activity's own fragments.
        val pages = activity.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
        return pages.firstOrNull { it.tag == "Error_CustomDialog" }?.arguments?.getString("LoginLibrary_dialog_event_code")
    }

    @Test
    fun `entering as a guest from the first-use page registers a guest and logs it in`() {
        // Overrides the cloud-message token provider with one that answers push-1 at once, so
        // guest registration gets its token with no waiting.
        loadKoinModules(module(override = true) {
            single<IGetCloudMessageToken> { object : IGetCloudMessageToken {
                override fun getToken(callback: (String) -> Unit) = callback("push-1")
            } }
        })
        // LoginAction.DEFAULT opens the first-use page, whose guest button is clicked below.
        val activity = openLoginPage(Intent("after.login"), LoginAction.DEFAULT)

        activity.findViewById<android.view.View>(R.id.firstUse_guest_button)!!.performClick()
        waitUntil { activity.isFinishing }

        assertEquals("after.login", shadowOf(activity).nextStartedActivity.action)
        val preferences = LoginLibrarySharedPreferenceManager.getInstance(app)
        // The guest account comes from the Register/Guest reply.
        assertEquals("guest-7", preferences.guestAccount)
        assertEquals("t-1", preferences.authToken)
        // The guest registration carries the push token as FirebaseToken.
        assertTrue(bodies[paths.indexOfFirst { it.endsWith("Register/Guest") }].contains("FirebaseToken=push-1"))
    }

    @Test
    fun `the saved account logs in automatically`() {
        // First use is off, and with a guid and token given and no action, the activity checks
        // CheckAuthLife and then finishes into the redirect.
        LoginLibrarySharedPreferenceManager.getInstance(app).isFirstUseApp = false
        val activity = openLoginPage(Intent("after.login"), null, "g-1", "t-1")
        waitUntil { activity.isFinishing }

        assertTrue(paths.any { it.endsWith("CheckAuthLife") })
        assertTrue(activity.isFinishing)
        assertEquals("after.login", shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun `logging out clears the session but keeps the account`() {
        val preferences = LoginLibrarySharedPreferenceManager.getInstance(app)
        preferences.isFirstUseApp = false
        // memberPk 42 marks a logged-in member. Opening with no action and no guid resets it to
        // -1, empties the token and keeps the account.
        preferences.memberPk = 42
        val activity = openLoginPage(Intent("after.login"), null)

        assertEquals(-1, preferences.memberPk)
        assertEquals("", preferences.authToken)
        assertEquals("ann@example.com", preferences.userAccount)
        // The login page is what shows afterwards.
        assertTrue(activity.findViewById<android.view.View>(R.id.login_login_button) != null)
    }

    @Test
    fun `registering by email from the login page sends the account and says so`() {
        val activity = openLoginPage(Intent("after.login"))
        activity.findViewById<android.view.View>(R.id.login_registry_textView)!!.performClick()
        // Idles so that the registration page is attached before its fields are looked up.
        shadowOf(Looper.getMainLooper()).idle()

        activity.findViewById<EditText>(R.id.registry_account_editText)!!.setText("bob@example.com")
        activity.findViewById<EditText>(R.id.registry_password_editText)!!.setText("secret12")
        activity.findViewById<EditText>(R.id.registry_passwordAgain_editText)!!.setText("secret12")
        activity.findViewById<android.view.View>(R.id.registry_register_button)!!.performClick()
        // Email registration ends in a dialog instead of finishing the activity.
        waitUntil { dialogCode(activity) != null }

        assertEquals("REGISTRY_EMAIL_SUCCESS", dialogCode(activity))
        // The registered account is saved as the user account.
        assertEquals("bob@example.com", LoginLibrarySharedPreferenceManager.getInstance(app).userAccount)
        val register = bodies[paths.indexOfFirst { it.endsWith("Register/Email") }]
        // The account appears form-encoded, with @ as %40, and the password field only has to be
        // present.
        assertTrue(register, register.contains("bob%40example.com") && register.contains("Password="))
    }

    @Test
    fun `logging in by email saves the session and opens the redirect`() {
        val redirect = Intent("after.login")
        val activity = openLoginPage(redirect)

        activity.findViewById<EditText>(R.id.login_account_editText)!!.setText("ann@example.com")
        activity.findViewById<EditText>(R.id.login_password_editText)!!.setText("secret1")
        activity.findViewById<android.view.View>(R.id.login_login_button)!!.performClick()
        waitUntil { activity.isFinishing }

        // Finishing together with the started redirect is what marks the login as done.
        assertTrue(activity.isFinishing)
        assertEquals("after.login", shadowOf(activity).nextStartedActivity.action)
        val preferences = LoginLibrarySharedPreferenceManager.getInstance(app)
        // The token comes from the Login/Email reply.
        assertEquals("t-1", preferences.authToken)
        assertEquals("ann@example.com", preferences.userAccount)
        val login = bodies[paths.indexOfFirst { it.endsWith("Login/Email") }]
        // The account is accepted in either its encoded or its plain form.
        assertTrue(login, login.contains("ann%40example.com") || login.contains("ann@example.com"))
    }
}
