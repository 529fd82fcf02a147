/*
 * Drives the login library's activity, a view model and a manager under Robolectric against a
 * MockWebServer. Its dispatcher answers each request with the entry in replies whose key ends the
 * path, falling back to ResponseCode 1, and records every path and body. start registers Tink,
 * starts the server and Koin with the library's modules, and resets the shared preferences; stop
 * tears down Koin and the server. open builds the activity the way a host app would, with the
 * server URL in the intent. click and waitUntil idle the main looper so posted work and dialogs
 * run. Tests assert on field errors, dialog event codes, recorded requests and saved preferences.
 */
package com.privovio.loginlibrary

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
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
import com.privovio.loginlibrary.di.visitBindViewModelModule
import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.loginlibrary.module.manager.ForgotPasswordManager
import com.privovio.loginlibrary.module.repository.BindCellphoneRepository
import com.privovio.loginlibrary.module.service.setting.ServiceSetting
import com.privovio.loginlibrary.module.variable.MutableEvent
import com.privovio.loginlibrary.module.variable.loginlibraryenum.EventCode
import com.privovio.loginlibrary.module.variable.loginlibraryenum.LoginAction
import com.privovio.loginlibrary.module.variable.loginlibraryenum.LoginType
import com.privovio.loginlibrary.util.LoginLibrarySharedPreferenceManager
import com.privovio.loginlibrary.view.base.LoginLibraryMainActivity
import com.privovio.loginlibrary.view.visitbind.registery.RegisterCellphonePasswordViewModel
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.KoinComponent
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The rules the login jobs rest on: which form input is refused, what the member is told for the
 * server's replies, and what the saved session keeps.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class LoginLibraryRulesTest : KoinComponent {
    private val server = MockWebServer()
    /**
     * Reply bodies keyed by path suffix; concurrent because the dispatcher reads them on server
     * threads while tests change them.
     */
    private val replies = ConcurrentHashMap<String, String>()
    /**
     * Every requested path, in arrival order; tests look up a request's body at the index of its
     * path.
     */
    private val paths = CopyOnWriteArrayList<String>()
    /**
     * Request bodies, appended in dispatch right after their paths.
     */
    private val bodies = CopyOnWriteArrayList<String>()
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so every use fetches the instance again.
     */
    private val preferences get() = LoginLibrarySharedPreferenceManager.getInstance(app)

    @Before
    fun start() {
        // Tink is registered first, before Koin or any preference is used.
        CryptoHelper.registerTink()
        // Default replies: a successful email login, an authorization status and a valid session,
        // so flows succeed unless a test overrides one.
        replies["Login/Email"] = """{"ResponseCode":1,"Guid":"g-1","AuthToken":"t-1","MemberPk":42}"""
        replies["Authorization/Status"] = """{"State":"Phone","ExpireTime":0}"""
        replies["CheckAuthLife"] = """{"IsLegal":true}"""
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.path!!
                paths += path
                bodies += request.body.readUtf8()
                // The first entry whose key ends the path wins; none of the keys used here end
                // another key's path.
                return MockResponse().setBody(replies.entries.firstOrNull { path.endsWith(it.key) }?.value ?: """{"ResponseCode":1}""")
            }
        }
        server.start()
        startKoin {
            androidContext(app)
            modules(
                backendBaseModule, commonServiceModule, cellphoneServiceModule, billingServiceModule,
                notificationServiceModule, loginServiceModule, loginSharedPreferencesModule,
                memberProfileCacheModule, visitBindRepositoryModule, visitBindViewModelModule
            )
        }
        // The preferences are a process-wide singleton: each test sets what it relies on.
        preferences.apply {
            // Not first use opens the login page; remember-password is on, and the saved password
            // and guest account start blank.
            isFirstUseApp = false
            isNeedRememberPassword = true
            userPassword = ""
            guestAccount = ""
        }
    }

    @After
    fun stop() {
        // Stopping Koin lets the next test's start call startKoin again.
        stopKoin()
        server.shutdown()
    }

    /** The login activity as the app opens it; no [action] leaves the one the session gives. */
    private fun open(action: LoginAction?, guid: String? = null, token: String? = null): LoginLibraryMainActivity {
        // The server URL goes in so every call reaches the mock; guid and token stay null unless a
        // test passes a session.
        val support = LoginLibraryMainActivity.IntentBuilder.BackportSupport(
            7, server.url("/").toString(), guid, token, "ann@example.com", null, "push-1"
        )
        val builder = LoginLibraryMainActivity.IntentBuilder(app, Intent("after.login"), support)
        // Without an action, the page is chosen from the session and the preferences.
        if (action != null) builder.setLoginAction(action)
        // setup takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(LoginLibraryMainActivity::class.java, builder.build()).setup().get()
    }

    private fun waitUntil(done: () -> Boolean) {
        // At most 200 rounds of 25 ms, about five seconds. It returns quietly on timeout and
        // leaves the failure to the assertion that follows.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
    }

    private fun LoginLibraryMainActivity.field(id: Int) = findViewById<EditText>(id)!!

    private fun LoginLibraryMainActivity.fill(vararg entries: Pair<Int, String>) = entries.forEach { field(it.first).setText(it.second) }

    private fun LoginLibraryMainActivity.click(id: Int) {
        findViewById<View>(id)!!.performClick()
        // Idling runs whatever the click posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Error dialogs are found by tag, and each one's event code is read from its arguments.
     */
    private fun LoginLibraryMainActivity.dialogs() = supportFragmentManager.fragments
        .filter { it.tag == "Error_CustomDialog" }
        .map { it.arguments!!.getString("LoginLibrary_dialog_event_code") }

    /** Clicks [id] and returns the code of the dialog that the reply brings up. */
    private fun LoginLibraryMainActivity.clickForDialog(id: Int): String? {
        // Counts the dialogs first, so that only a new one ends the wait. If none appears, last()
        // returns an older dialog's code or throws on an empty list.
        val shown = dialogs().size
        click(id)
        waitUntil { dialogs().size > shown }
        return dialogs().last()
    }

    @Test
    fun `the forms mark empty or malformed fields and call no server`() {
        val login = open(LoginAction.TO_LOGIN)
        // Both fields are left empty, and both must be marked.
        login.fill(R.id.login_account_editText to "", R.id.login_password_editText to "")
        login.click(R.id.login_login_button)
        assertNotNull(login.field(R.id.login_account_editText).error)
        assertNotNull(login.field(R.id.login_password_editText).error)
        // An account with no dot after the @ is marked, while a six-character password passes.
        login.fill(R.id.login_account_editText to "ann@example", R.id.login_password_editText to "secret1")
        // Clears the earlier error so the null check below reflects this click alone.
        login.field(R.id.login_password_editText).error = null
        login.click(R.id.login_login_button)
        assertNotNull(login.field(R.id.login_account_editText).error)
        assertNull(login.field(R.id.login_password_editText).error)

        login.click(R.id.login_registry_textView)
        // A well-formed account with the password "abc" and the repeat "abcd": both password
        // fields are marked, the account is not.
        login.fill(R.id.registry_account_editText to "bob@example.com", R.id.registry_password_editText to "abc",
            R.id.registry_passwordAgain_editText to "abcd")
        login.click(R.id.registry_register_button)
        assertNull(login.field(R.id.registry_account_editText).error)
        assertNotNull(login.field(R.id.registry_password_editText).error)
        assertNotNull(login.field(R.id.registry_passwordAgain_editText).error)

        val forgot = open(LoginAction.TO_LOGIN)
        forgot.click(R.id.login_forgotPassword_textView)
        forgot.fill(R.id.forgot_account_editText to "0912345678")
        // The email tab is the default and refuses a phone number.
        forgot.click(R.id.forgot_send_button)
        assertNotNull(forgot.field(R.id.forgot_account_editText).error)
        // The cellphone tab refuses an email address.
        forgot.click(R.id.forgot_cellphoneTab_button)
        forgot.fill(R.id.forgot_account_editText to "ann@example.com")
        forgot.click(R.id.forgot_send_button)
        assertNotNull(forgot.field(R.id.forgot_account_editText).error)

        // Stays set until the next test's start resets it.
        preferences.isFirstUseApp = true
        val cellphone = open(LoginAction.TO_REGISTER_CELLPHONE)
        // A five-digit number is marked while the matching passwords pass.
        cellphone.fill(R.id.registry_countryCode_editText to "+886", R.id.registry_account_editText to "12345",
            R.id.registry_password_editText to "secret1", R.id.registry_passwordAgain_editText to "secret1")
        cellphone.click(R.id.registry_register_button)
        assertNotNull(cellphone.field(R.id.registry_account_editText).error)
        assertNull(cellphone.field(R.id.registry_password_editText).error)

        // Gives any stray request time to arrive; the recorded paths are printed if one did.
        Thread.sleep(200)
        assertTrue(paths.toString(), paths.isEmpty())
    }

    @Test
    fun `registration replies tell the member what went wrong`() {
        val email = open(LoginAction.TO_LOGIN)
        email.click(R.id.login_registry_textView)
        email.fill(R.id.registry_account_editText to "bob@example.com", R.id.registry_password_editText to "secret12",
            R.id.registry_passwordAgain_editText to "secret12")
        // ResponseCode 6 must show ALREADY_REGISTRY_EMAIL, and 10 must show IS_IN_BLACKLIST.
        replies["Register/Email"] = """{"ResponseCode":6}"""
        assertEquals("ALREADY_REGISTRY_EMAIL", email.clickForDialog(R.id.registry_register_button))
        replies["Register/Email"] = """{"ResponseCode":10}"""
        assertEquals("IS_IN_BLACKLIST", email.clickForDialog(R.id.registry_register_button))

        preferences.isFirstUseApp = true
        val cellphone = open(LoginAction.TO_REGISTER_CELLPHONE)
        cellphone.fill(R.id.registry_countryCode_editText to "+886", R.id.registry_account_editText to "0912345678",
            R.id.registry_password_editText to "secret1", R.id.registry_passwordAgain_editText to "secret1")
        // ResponseCode 3 must show ALREADY_REGISTRY_MOBILE, and 5 must show SEND_LETTER_FAILED.
        replies["GetVerifyCode"] = """{"ResponseCode":3}"""
        assertEquals("ALREADY_REGISTRY_MOBILE", cellphone.clickForDialog(R.id.registry_register_button))
        replies["GetVerifyCode"] = """{"ResponseCode":5}"""
        assertEquals("SEND_LETTER_FAILED", cellphone.clickForDialog(R.id.registry_register_button))
        // The "+886" typed by the member is sent as CountryCode=886, without the plus, first in
        // the form body.
        assertTrue(bodies[paths.indexOfFirst { it.endsWith("GetVerifyCode") }].startsWith("CountryCode=886&"))

        // A successful reply moves the flow on to the verification page.
        replies["GetVerifyCode"] = """{"ResponseCode":1}"""
        cellphone.click(R.id.registry_register_button)
        waitUntil { cellphone.findViewById<View>(R.id.verify_confirm_button) != null }
        // Confirming with an empty code is marked on the field and sends no request.
        cellphone.click(R.id.verify_confirm_button)
        assertNotNull(cellphone.field(R.id.verify_code_editText).error)
        cellphone.fill(R.id.verify_code_editText to "1234")
        // ResponseCode 2 must show VERIFY_CODE_WRONG.
        replies["CheckVerifyCode"] = """{"ResponseCode":2}"""
        assertEquals("VERIFY_CODE_WRONG", cellphone.clickForDialog(R.id.verify_confirm_button))
        // Only the one filled-in attempt reached the server, and a wrong code never leads on to
        // registration.
        assertEquals(1, paths.count { it.endsWith("CheckVerifyCode") })
        assertTrue(paths.none { it.endsWith("Cellphone/Register") })
    }

    @Test
    fun `a refused login or an expired session keeps the member on the login page`() {
        // ResponseCode 2 on login must show SERVER_ERROR.
        replies["Login/Email"] = """{"ResponseCode":2,"ResponseMsg":"wrong password"}"""
        val login = open(LoginAction.TO_LOGIN)
        login.fill(R.id.login_account_editText to "ann@example.com", R.id.login_password_editText to "wrong1")
        assertEquals("SERVER_ERROR", login.clickForDialog(R.id.login_login_button))
        assertFalse(login.isFinishing)
        // A refused login saves no token.
        assertEquals("", preferences.authToken)
        // The button must still send a second login after the error.
        login.click(R.id.login_login_button)
        waitUntil { paths.count { it.endsWith("Login/Email") } == 2 }
        assertEquals(2, paths.count { it.endsWith("Login/Email") })

        // The passed guid and token fail the session check, so the login page stays and no profile
        // is requested.
        replies["CheckAuthLife"] = """{"IsLegal":false}"""
        val auto = open(null, "g-1", "t-1")
        waitUntil { auto.findViewById<View>(R.id.login_login_button) != null }
        assertNotNull(auto.findViewById<View>(R.id.login_login_button))
        assertFalse(auto.isFinishing)
        assertTrue(paths.none { it.endsWith("Member/Profile") })
    }

    @Test
    fun `remember-password decides what the next login page holds, and logging out keeps it`() {
        val first = open(LoginAction.TO_LOGIN)
        first.fill(R.id.login_account_editText to "ann@example.com", R.id.login_password_editText to "secret1")
        // Unchecked, so the password must not be kept.
        first.findViewById<CheckBox>(R.id.login_rememberPassword_checkBox)!!.isChecked = false
        first.click(R.id.login_login_button)
        // A successful login finishes the activity.
        waitUntil { first.isFinishing }
        assertEquals("ann@example.com", preferences.userAccount)
        assertEquals("", preferences.userPassword)
        assertEquals(LoginType.EMAIL, preferences.nowLoginType)

        // Opened without an action after that login, it shows the saved account with an empty
        // password and the box unchecked.
        val second = open(null)
        assertEquals("", second.field(R.id.login_password_editText).text.toString())
        assertFalse(second.findViewById<CheckBox>(R.id.login_rememberPassword_checkBox)!!.isChecked)
        second.findViewById<CheckBox>(R.id.login_rememberPassword_checkBox)!!.isChecked = true
        second.fill(R.id.login_password_editText to "secret1")
        second.click(R.id.login_login_button)
        waitUntil { second.isFinishing }
        // Checked this time, so the password is kept.
        assertEquals("secret1", preferences.userPassword)

        // Opened again without a session, the guid is cleared and the login type reset, yet the
        // remembered account and password stay filled in.
        val afterLogout = open(null)
        assertEquals("", preferences.memberGuid)
        assertEquals(LoginType.DEFAULT, preferences.nowLoginType)
        assertEquals("ann@example.com", afterLogout.field(R.id.login_account_editText).text.toString())
        assertEquals("secret1", afterLogout.field(R.id.login_password_editText).text.toString())
    }

    @Test
    fun `a guest account saved on the device logs in again without registering another`() {
        preferences.isFirstUseApp = true
        // Guest credentials already saved on the device.
        preferences.guestAccount = "guest-7"
        preferences.guestPassword = "pw-7"
        val firstUse = open(LoginAction.DEFAULT)
        // The guest button must log in with the saved credentials through the email login.
        firstUse.click(R.id.firstUse_guest_button)
        waitUntil { firstUse.isFinishing }

        assertTrue(firstUse.isFinishing)
        assertTrue(paths.none { it.endsWith("Register/Guest") })
        val login = bodies[paths.indexOfFirst { it.endsWith("Login/Email") }]
        // The body is the failure message, so a mismatch shows what was sent.
        assertTrue(login, login.contains("Account=guest-7") && login.contains("Password=pw-7"))
        assertEquals(LoginType.GUEST, preferences.latestLoginType)
    }

    @Test
    fun `binding a guest to a cellphone reports a refused password and an expired code`() {
        // The view model is built by hand rather than by the activity, so the server URL is set
        // here directly.
        ServiceSetting.getInstance().setServerUrl(server.url("/").toString())
        preferences.guestPassword = "old-hash"
        val model = RegisterCellphonePasswordViewModel(MemberApiParam(7, "g-1", "t-1"), preferences, getKoin().get<BindCellphoneRepository>())
        // Cast so the test can read the event's current value.
        val error = model.error as MutableEvent<EventCode>

        // ResponseCode 1 with IsSuccess false must still end in REGISTER_FAILED and leave the
        // saved guest password untouched.
        replies["UpdatePassword"] = """{"ResponseCode":1,"IsSuccess":false}"""
        model.register("old1234", "new1234", "+886", "0912345678")
        waitUntil { error.value != null }
        assertEquals(EventCode.REGISTER_FAILED, error.value)
        assertEquals("old-hash", preferences.guestPassword)

        replies["UpdatePassword"] = """{"ResponseCode":1,"IsSuccess":true}"""
        // The password update succeeds, and ResponseCode 6 on the code check must show
        // OPERATION_OVERTIME.
        replies["CheckBindingVerifyCode"] = """{"ResponseCode":6}"""
        model.register("old1234", "new1234", "+886", "0912345678")
        waitUntil { error.value == EventCode.OPERATION_OVERTIME }
        assertEquals(EventCode.OPERATION_OVERTIME, error.value)
        // The binding check sends the country code without its plus.
        assertTrue(bodies[paths.indexOfFirst { it.endsWith("CheckBindingVerifyCode") }].contains("CountryCode=886&"))
        // An expired code does not switch the saved account to the phone number.
        assertFalse(preferences.userAccount == "0912345678")
    }

    /** A forgot-password mail that was sent is reported through the success callback, not the error one. */
    @Test
    fun `a forgot-password mail sent is reported as a success`() {
        // A reply saying the mail was sent.
        replies["ForgotPassword/Email"] = """{"ResponseCode":1,"IsSuccess":true}"""
        val activity = open(LoginAction.TO_LOGIN)
        val succeeded = CopyOnWriteArrayList<EventCode>()
        val failed = CopyOnWriteArrayList<EventCode>()

        ForgotPasswordManager().sendEmailRequest("ann@example.com", activity, activity,
            callback = { succeeded += it }, errorCallback = { failed += it })
        waitUntil { succeeded.isNotEmpty() || failed.isNotEmpty() }

        assertTrue(failed.toString(), failed.isEmpty())
        // A sent mail reaches the success callback as ALREADY_APPLIED, and the error callback
        // stays unused.
        assertEquals(listOf(EventCode.ALREADY_APPLIED), succeeded)
    }
}
