/*
 * Runs the login library's cellphone login, SMS registration, both forgotten-password paths and
 * the Facebook login from start to end. Each test builds LoginLibraryMainActivity with an
 * IntentBuilder whose BackportSupport points the backend at a MockWebServer. It then types and
 * clicks through the activity's views and pumps the main looper while background calls finish. The
 * dispatcher answers by the last two path segments and stores each form body under that key, so
 * assertions read exactly what a page sent. Koin is started with the app's modules before each
 * test and stopped after it, and first use is forced on at both ends because the preference
 * manager keeps state across tests.
 */
package com.privovio.loginlibrary

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import com.facebook.AccessToken
import com.facebook.FacebookSdk
import com.facebook.login.StandInFacebookSignIn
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
import com.privovio.loginlibrary.di.visitBindViewModelModule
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
import java.util.concurrent.ConcurrentHashMap

/**
 * The login library's cellphone jobs (log in, register with an SMS code), the forgotten password
 * and the Facebook login, through LoginLibraryMainActivity and the app's Koin modules against a
 * local server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class LoginLibraryCellphoneJobsTest {
    /**
     * Started in start() once its dispatcher is set, and shut down in stop().
     */
    private val server = MockWebServer()
    /** The form body of each request, by the last two parts of its path. */
    private val bodies = ConcurrentHashMap<String, String>()
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Session fields shared by the cellphone and Facebook login replies; t-2 is the token that
     * assertLoggedIn expects to find saved.
     */
    private val session = """"Guid":"g-2","AuthToken":"t-2","MemberPk":43,"IsFirstLogin":false"""

    @Before
    fun start() {
        CryptoHelper.registerTink()
        firstUse()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Keys by the last two segments, e.g. /api/Cellphone/Login becomes
                // Cellphone/Login, so any base path in the server URL makes no difference.
                val path = request.requestUrl!!.pathSegments.takeLast(2).joinToString("/")
                // A later request to the same path overwrites the earlier body.
                bodies[path] = request.body.readUtf8()
                // Any path not listed gets a plain success with IsSuccess true.
                val body = when (path) {
                    "Cellphone/Login" -> """{"ResponseCode":1,$session}"""
                    "Login/Facebook" -> """{"ResponseCode":1,"IsSuccess":true,$session}"""
                    "Cellphone/GetVerifyCode" -> """{"ResponseCode":1,"VerifyCodeDuration":300000,"VerifyCodeResendInterval":60000}"""
                    "Authorization/Status" -> """{"State":"Phone","ExpireTime":0}"""
                    "Cellphone/GetAccountInfo" -> """{"ResponseCode":1,"Cellphone":"0912345678"}"""
                    "Member/Profile" -> """{"ResponseCode":1,"NickName":"Ann"}"""
                    else -> """{"ResponseCode":1,"IsSuccess":true}"""
                }
                return MockResponse().setBody(body)
            }
        }
        // Started after the dispatcher is set; open() takes its URL from this server.
        server.start()
        // The modules are loaded before any activity is built in a test.
        startKoin {
            androidContext(app)
            modules(
                backendBaseModule, commonServiceModule, cellphoneServiceModule, billingServiceModule,
                notificationServiceModule, loginServiceModule, loginSharedPreferencesModule,
                memberProfileCacheModule, visitBindRepositoryModule, visitBindViewModelModule
            )
        }
    }

    @After
    fun stop() {
        // Resets first use again so that a login in this test does not carry into the next one.
        firstUse()
        // Without stopKoin, the next test's startKoin would find a Koin context already started
        // and fail.
        stopKoin()
        server.shutdown()
    }

    /** The preference manager outlives a test: a login in another one would end first use. */
    private fun firstUse() {
        LoginLibrarySharedPreferenceManager.getInstance(app).isFirstUseApp = true
    }

    private fun open(action: LoginAction): LoginLibraryMainActivity {
        // App id 7 and push token push-1 reappear in the Facebook login body as AppId=7 and
        // PushToken=push-1.
        val support = LoginLibraryMainActivity.IntentBuilder.BackportSupport(
            7, server.url("/").toString(), null, null, null, null, "push-1"
        )
        // The after.login Intent is the redirect the activity starts once login succeeds.
        val intent = LoginLibraryMainActivity.IntentBuilder(app, Intent("after.login"), support)
            .setLoginAction(action).build()
        // setup() takes the activity through create, start and resume, so its first page is
        // showing.
        return Robolectric.buildActivity(LoginLibraryMainActivity::class.java, intent).setup().get()
    }

    /** Runs the main looper while the background calls answer, until [done]. */
    private fun waitUntil(done: () -> Boolean) {
        // At most 200 rounds of 25 ms, about 5 s. It returns quietly on timeout, leaving the
        // following assertion to fail.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
    }

    private fun LoginLibraryMainActivity.type(id: Int, text: String) = findViewById<EditText>(id)!!.setText(text)

    private fun LoginLibraryMainActivity.click(id: Int) {
        findViewById<View>(id)!!.performClick()
        // Idling after a click lets posted work, such as a page change, run before the next view
        // lookup.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Null until the dialog tagged Error_CustomDialog has been added; its event code is read from
     * the dialog's arguments.
     */
    private fun dialogCode(activity: LoginLibraryMainActivity): String? =
        activity.supportFragmentManager.findFragmentByTag("Error_CustomDialog")
            ?.arguments?.getString("LoginLibrary_dialog_event_code")

    private fun assertLoggedIn(activity: LoginLibraryMainActivity) {
        // Finishing marks the end of the flow; by then the redirect must have started and the
        // token from the reply must be saved.
        waitUntil { activity.isFinishing }
        assertEquals("after.login", shadowOf(activity).nextStartedActivity?.action)
        assertEquals("t-2", LoginLibrarySharedPreferenceManager.getInstance(app).authToken)
    }

    @Test
    fun `a forgotten password is reset by email`() {
        val activity = open(LoginAction.TO_LOGIN)
        // Opens the forgotten-password page, which defaults to the email tab.
        activity.click(R.id.login_forgotPassword_textView)
        activity.type(R.id.forgot_account_editText, "ann@example.com")
        activity.click(R.id.forgot_send_button)
        waitUntil { dialogCode(activity) != null }

        assertEquals("ALREADY_APPLIED", dialogCode(activity))
        // The body is form-encoded, so the @ in the account is sent as %40.
        assertEquals("Account=ann%40example.com", bodies["ForgotPassword/Email"])
    }

    @Test
    fun `a forgotten password is reset by cellphone`() {
        val activity = open(LoginAction.TO_LOGIN)
        activity.click(R.id.login_forgotPassword_textView)
        // Switches the page to the cellphone tab, which posts to Cellphone/ForgotPassword instead.
        activity.click(R.id.forgot_cellphoneTab_button)
        activity.type(R.id.forgot_countryCode_editText, "+886")
        activity.type(R.id.forgot_account_editText, "0912345678")
        activity.click(R.id.forgot_send_button)
        waitUntil { dialogCode(activity) != null }

        assertEquals("GET_FORGOTPASSWORD_CELLPHONE_LINK", dialogCode(activity))
        // "+886" typed into the field is sent as CountryCode=886, without the plus.
        assertEquals("CountryCode=886&Cellphone=0912345678", bodies["Cellphone/ForgotPassword"])
    }

    @Test
    fun `logging in by cellphone saves the session and opens the redirect`() {
        val activity = open(LoginAction.TO_LOGIN)
        // No country code is typed here, yet the body carries CountryCode=886, so the login page
        // supplies that code itself.
        activity.type(R.id.login_account_editText, "0912345678")
        activity.type(R.id.login_password_editText, "secret1")
        activity.click(R.id.login_login_button)

        assertLoggedIn(activity)
        assertTrue(bodies["Cellphone/Login"]!!.contains("CountryCode=886&Cellphone=0912345678"))
        // The account is saved exactly as typed.
        assertEquals("0912345678", LoginLibrarySharedPreferenceManager.getInstance(app).userAccount)
    }

    @Test
    fun `registering by cellphone checks the SMS code, registers and logs in`() {
        val activity = open(LoginAction.TO_REGISTER_CELLPHONE)
        activity.type(R.id.registry_countryCode_editText, "+886")
        activity.type(R.id.registry_account_editText, "0912345678")
        activity.type(R.id.registry_password_editText, "secret12")
        activity.type(R.id.registry_passwordAgain_editText, "secret12")
        activity.click(R.id.registry_register_button)
        // Registering first asks for an SMS code; the verify page with its code field appears once
        // GetVerifyCode has answered.
        waitUntil { activity.findViewById<View>(R.id.verify_code_editText) != null }

        activity.type(R.id.verify_code_editText, "123456")
        activity.click(R.id.verify_confirm_button)

        assertLoggedIn(activity)
        assertEquals("CountryCode=886&Cellphone=0912345678", bodies["Cellphone/GetVerifyCode"])
        // The check repeats the number together with the typed code.
        assertEquals("CountryCode=886&Cellphone=0912345678&VerifyCode=123456", bodies["Cellphone/CheckVerifyCode"])
        // Only the presence of the password field is checked, not its encoded value.
        assertTrue(bodies["Cellphone/Register"]!!.startsWith("CountryCode=886&Cellphone=0912345678&Password="))
    }

    @Test
    fun `logging in with Facebook sends the signed-in token and opens the redirect`() {
        // The SDK needs an application id before sdkInitialize.
        FacebookSdk.setApplicationId("stand-in-app")
        FacebookSdk.setFacebookDomain("localhost") // the SDK's own calls (settings, profile) stay here
        FacebookSdk.sdkInitialize(app)
        val activity = open(LoginAction.TO_LOGIN)
        activity.click(R.id.login_facebook_button)
        // The Facebook button starts a sign-in activity for result. Its intent is captured and
        // answered directly with StandInFacebookSignIn.answer, using token fb-9.
        val signIn = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, StandInFacebookSignIn.answer(signIn, "fb-9"))

        assertLoggedIn(activity)
        // The token the SDK now holds must reach Login/Facebook together with the push token,
        // Device=2 and the app id 7 from BackportSupport.
        val token = AccessToken.getCurrentAccessToken().token
        assertEquals("FbAccessToken=$token&PushToken=push-1&Device=2&AppId=7", bodies["Login/Facebook"])
    }
}
