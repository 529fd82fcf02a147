/*
 * Runs the app's launch and account flows with real activities against StandInServer. start()
 * points the app and the login library at the server and clears saved login state. open() builds
 * each activity the app starts and records its controller, and stop() closes them newest first.
 * waitFor() drives every test: it advances the main looper and routes each started intent to
 * open(), to the Facebook request slot or to the outside list. It keeps going until a condition
 * yields a value. Remote Config, Koin, Firebase and App's subjects are process-wide, so stop()
 * resets the ones tests change.
 */
package cmoney.com.boringchan.launch

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.liqi.com.library.cmoney.client.service.UserService
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import androidx.test.core.app.ApplicationProvider
import cmoney.com.boringchan.App
import cmoney.com.boringchan.MainActivity
import cmoney.com.boringchan.R
import cmoney.com.boringchan.service.AppTargetType
import cmoney.com.boringchan.service.CommonTargetType
import cmoney.com.boringchan.start.StandInHosts
import cmoney.com.boringchan.utility.SharedPreferenceManager
import cmoney.com.boringchan.utils.Enums
import cmoney.com.boringchan.view.monitor.notification.NotificationMainFragment
import cmoney.com.boringchan.view.MainFragment
import cmoney.com.boringchan.view.launch.LaunchActivity
import cmoney.com.boringchan.view.stock_detail.StockDetailMainFragment
import com.facebook.internal.FacebookInitProvider
import com.facebook.login.StandInFacebookSignIn
import com.google.firebase.FirebaseApp
import com.google.firebase.dynamiclinks.StandInDynamicLinks
import com.google.firebase.provider.FirebaseInitProvider
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.privovio.loginlibrary.module.service.setting.ServiceSetting
import com.privovio.loginlibrary.util.LoginLibrarySharedPreferenceManager
import com.privovio.loginlibrary.view.base.LoginLibraryMainActivity
import com.privovio.remoteconfig_library.variable.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import com.privovio.loginlibrary.module.async.IGetCloudMessageToken
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import server.Members
import server.StandInServer
import java.time.Duration

/**
 * The start, log-in and account jobs through the app's route: LaunchActivity -> LoginLibraryMainActivity
 * -> CustomDealLoginSuccess -> MainActivity, against the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchJobsTest {
    private val app get() = ApplicationProvider.getApplicationContext<App>()
    private val server = StandInServer()
    /**
     * Set by start(); open() applies it to ServiceSetting again for every activity it builds.
     */
    private var base = ""
    /**
     * Every controller in the order opened. stop() walks it newest first, and the lookup helpers
     * search it from the end for the latest screen.
     */
    private val opened = ArrayList<ActivityController<out Activity>>()
    /**
     * The last intent aimed at FacebookActivity, held instead of opened so a test can answer it
     * with a result.
     */
    private var facebookRequest: Intent? = null
    /** What the app started outside itself (a browser, the store). */
    private val outside = ArrayList<Intent>()
    private val preferences get() = LoginLibrarySharedPreferenceManager.getInstance(app)

    @Before
    fun start() {
        // The base URL the server returns is used for the app's hosts here and for the login
        // library in open().
        base = server.start(0)
        StandInHosts.point(app, base)
        // The manifest's start-up providers, which a phone starts before the first activity
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java)
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        // The login library's preferences and UserService outlive a test: each starts signed out
        UserService.instance.logout()
        // Blank credentials with isFirstUseApp false give a signed-out returning user. Tests that
        // need the first-use page set the flag back to true.
        preferences.apply { memberGuid = ""; authToken = ""; userAccount = ""; userPassword = ""; guestAccount = ""; isFirstUseApp = false }
    }

    @After
    fun stop() {
        // Each screen closes from where it is, and the process lifecycle (a static) sees the app leave the foreground
        opened.asReversed().forEach { controller ->
            val state = (controller.get() as? FragmentActivity)?.lifecycle?.currentState ?: Lifecycle.State.DESTROYED
            // Each controller is stepped down only from its current state, so a paused screen gets
            // stop and destroy but no second pause. runCatching keeps one failing teardown from
            // skipping the rest.
            runCatching {
                if (state == Lifecycle.State.RESUMED) controller.pause()
                if (state.isAtLeast(Lifecycle.State.STARTED)) controller.stop()
                if (state != Lifecycle.State.DESTROYED) controller.destroy()
            }
        }
        // Advances the main looper by one second so work queued by the teardown runs before the
        // server stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        server.stop()
        // An empty map clears any appStatus and announcement gateDialog published, so it cannot
        // leak into the next test.
        FirebaseRemoteConfig.getInstance().publish(emptyMap())
        stopKoin()
        FirebaseApp.getApps(app).forEach { it.delete() }
    }

    /** Opens an activity as the system does; the login library's host is pointed at the server again after its onCreate sets it. */
    private fun open(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<out Activity>
        // the screen below leaves the foreground first, as on a phone
        opened.lastOrNull { (it.get() as? FragmentActivity)?.lifecycle?.currentState == Lifecycle.State.RESUMED }?.pause()
        // Only the latest resumed screen is paused. create() then runs alone so the library's URL
        // can be replaced before start and resume.
        val controller = Robolectric.buildActivity(type, intent).create()
        ServiceSetting.getInstance().setServerUrl(base)
        controller.start().postCreate(null).resume().visible()
        opened += controller
        return controller.get()
    }

    private fun launch(intent: Intent = Intent(Intent.ACTION_MAIN)) = open(intent.setClass(app, LaunchActivity::class.java))

    /** Runs the looper and the background calls, opening what the app starts, until [get] gives a value. */
    private fun <T> waitFor(what: String, get: () -> T?): T {
        // 400 rounds, each with 25 ms of looper time and a 25 ms real sleep, give about ten
        // seconds of each before the wait gives up.
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25))
            while (true) {
                // Drains every intent started since the last round. Intents for the app's own
                // package are opened at once, so a chain such as LaunchActivity to the login page
                // to MainActivity advances within one wait.
                val next = shadowOf(app).nextStartedActivity ?: break
                when {
                    // Matched by class name, so the Facebook activity is never built; the test
                    // answers the request itself through receiveResult.
                    next.component?.className == "com.facebook.FacebookActivity" -> facebookRequest = next
                    next.component?.packageName == app.packageName -> open(next)
                    else -> outside += next
                }
            }
            get()?.let { return it }
            // The real sleep gives the server and background threads time to answer, which looper
            // idling alone does not wait for.
            Thread.sleep(25)
        }
        // On timeout the message lists each unfinished activity with its top-level fragment class
        // names, showing where the flow stopped.
        val shown = opened.filter { !it.get().isFinishing }.map { c ->
            c.get().javaClass.simpleName + ((c.get() as? FragmentActivity)?.supportFragmentManager?.fragments?.map { it.javaClass.simpleName } ?: "")
        }
        throw AssertionError("never came: $what; showing $shown")
    }

    /**
     * The latest unfinished activity of type A. Because it waits through waitFor, it also opens
     * whatever the app starts in the meantime.
     */
    private inline fun <reified A : Activity> shown(): A =
        waitFor(A::class.java.simpleName) { opened.map { it.get() }.lastOrNull { it is A && !it.isFinishing } as A? }

    /**
     * A MainActivity counts only once its MainFragment is attached; the success tests use this as
     * the sign that the main tabs were reached.
     */
    private fun mainFragment(): MainFragment = waitFor("MainFragment") {
        opened.map { it.get() }.lastOrNull { it is MainActivity && !it.isFinishing }?.let { activity ->
            (activity as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<MainFragment>().firstOrNull()
        }
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id)!!.setText(text)
    private fun Activity.tap(id: Int) {
        findViewById<View>(id)!!.performClick()
        // Clicks hand their work to the main looper, and idle() runs what the click queued before
        // the next line reads the screen.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The login library's error dialog is a fragment tagged Error_CustomDialog, at the top level
     * or one level down. Its event-code argument names the outcome, for example
     * REGISTRY_EMAIL_SUCCESS or ALREADY_APPLIED.
     */
    private fun dialogCode(activity: FragmentActivity): String? =
        activity.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
            .firstOrNull { it.tag == "Error_CustomDialog" }?.arguments?.getString("LoginLibrary_dialog_event_code")

    /**
     * Adds the member under the server's lock, with the password passed through Members.md5 before
     * it is stored.
     */
    private fun member(account: String, password: String, kind: String = "email") =
        synchronized(server.members) { server.members.add(account, Members.md5(password), kind) }

    @Test
    fun `the app-status gate lets the app in and opens the login page`() {
        val launch = launch()
        val login = shown<LoginLibraryMainActivity>()

        // The gate must finish LaunchActivity once it hands over to the login page.
        assertTrue(launch.isFinishing)
        assertNotNull(login.findViewById<View>(R.id.login_login_button))
    }

    /** The dialog the gate shows for a status published in Remote Config. */
    private fun gateDialog(status: AppConfig.Status): AlertDialog {
        // The status is published as its numeric code in text, along with an announcement the
        // dialog must show as its message.
        FirebaseRemoteConfig.getInstance().publish(mapOf("appStatus" to status.code.toString(), "statusAnnouncement" to "今晚維護"))
        launch()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("今晚維護", dialog.findViewById<TextView>(android.R.id.message).text.toString())
        // No activity may start while the gate's dialog holds the app.
        assertEquals(null, shadowOf(app).nextStartedActivity)
        return dialog
    }

    @Test
    fun `a status of need-update shows the update dialog, whose button opens the store and closes the app`() {
        gateDialog(AppConfig.Status.APP_NEED_UPDATE).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The update button must start an intent for the Play Store host, and LaunchActivity, the
        // only screen opened, must finish.
        assertEquals("play.google.com", shadowOf(app).nextStartedActivity.data?.host)
        assertTrue(opened.single().get().isFinishing)
    }

    @Test
    fun `a status of maintenance shows the maintenance dialog, and confirming it closes the app`() {
        gateDialog(AppConfig.Status.APP_IS_IN_MAINTAIN).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, shadowOf(app).nextStartedActivity)
        assertTrue(opened.single().get().isFinishing)
    }

    @Test
    fun `with no network the gate shows the error dialog, and confirming it closes the app`() {
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network is what the gate sees as no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val launch = launch()
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("無網路", dialog.findViewById<TextView>(android.R.id.message).text.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(launch.isFinishing)
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun `a guest enters from the first-use page to the main tabs`() {
        enterAsGuest()

        // Guest entry creates exactly one guest member on the server. Its guid must reach both the
        // app's preferences and the login library's saved account.
        val guest = server.members.all.single { it.kind == "guest" }
        assertEquals(guest.guid, SharedPreferenceManager.instance.guid)
        assertEquals(guest.guid, UserService.instance.savedAccount?.guid)
    }

    @Test
    fun `logging in by email with remember-password reaches the main tabs and keeps the password`() {
        val ann = member("ann@example.com", "secret1")
        launch()
        val login = shown<LoginLibraryMainActivity>()
        login.type(R.id.login_account_editText, "ann@example.com")
        login.type(R.id.login_password_editText, "secret1")
        // With remember-password ticked, the password must be kept in the login library's
        // preferences after login.
        login.findViewById<CheckBox>(R.id.login_rememberPassword_checkBox)!!.isChecked = true
        login.tap(R.id.login_login_button)

        mainFragment()
        assertEquals(ann.guid, SharedPreferenceManager.instance.guid)
        assertEquals("ann@example.com", SharedPreferenceManager.instance.userAccount)
        assertEquals("secret1", preferences.userPassword)
        // Exactly one login call reached the server for this member.
        assertEquals(1, ann.logins)
    }

    @Test
    fun `a wrong password keeps the user on the login page`() {
        member("ann@example.com", "secret1")
        launch()
        val login = shown<LoginLibraryMainActivity>()
        login.type(R.id.login_account_editText, "ann@example.com")
        login.type(R.id.login_password_editText, "wrong99")
        login.tap(R.id.login_login_button)

        // Any error dialog code is accepted here. The checks are that the login page stays open
        // and that no MainActivity was ever opened.
        waitFor("the error dialog") { dialogCode(login) }
        assertTrue(!login.isFinishing)
        assertTrue(opened.none { it.get() is MainActivity })
    }

    @Test
    fun `logging in with Facebook signs in with the stand-in page and reaches the main tabs`() {
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)   // the SDK starts from the manifest
        launch()
        val login = shown<LoginLibraryMainActivity>()
        login.tap(R.id.login_facebook_button)
        // The Facebook request was held rather than opened. Its answer for the id fb-9 goes back
        // to the login page as an OK result.
        val signIn = waitFor("the Facebook sign-in") { facebookRequest }
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, StandInFacebookSignIn.answer(signIn, "fb-9"))

        mainFragment()
        // A Facebook login must create exactly one member of kind fb on the server.
        val fb = server.members.all.single { it.kind == "fb" }
        assertEquals(fb.guid, SharedPreferenceManager.instance.guid)
    }

    @Test
    fun `logging in by cellphone reaches the main tabs`() {
        // The member is stored under the country-code form of the number while the user types the
        // local 09 form; the login must match the two.
        val phone = member("886-912345678", "secret1", "phone")
        launch()
        val login = shown<LoginLibraryMainActivity>()
        login.type(R.id.login_account_editText, "0912345678")
        login.type(R.id.login_password_editText, "secret1")
        login.tap(R.id.login_login_button)

        mainFragment()
        assertEquals(phone.guid, SharedPreferenceManager.instance.guid)
    }

    @Test
    fun `the saved session logs in by itself on the next launch`() {
        val ann = member("ann@example.com", "secret1")
        // A guid, a token the server issued and the account are saved before launch, with no
        // password saved, so only the token can log the user in.
        preferences.memberGuid = ann.guid
        preferences.authToken = synchronized(server.members) { server.members.issue(ann) }
        preferences.userAccount = "ann@example.com"
        launch()

        mainFragment()
        assertEquals(ann.guid, SharedPreferenceManager.instance.guid)
    }

    @Test
    fun `after a visit to the register page a wrong password still shows its message`() {
        member("ann@example.com", "secret1")
        launch()
        val login = shown<LoginLibraryMainActivity>()
        // Opening the register page and going back must leave the login page's error dialog
        // working.
        login.tap(R.id.login_registry_textView)
        login.onBackPressed()
        login.type(R.id.login_account_editText, "ann@example.com")
        login.type(R.id.login_password_editText, "wrong99")
        login.tap(R.id.login_login_button)

        waitFor("the error dialog") { dialogCode(login) }
    }

    @Test
    fun `registering by email from the login page stores the new member and shows the login page again`() {
        // With isFirstUseApp true the first-use page shows first; its has-account link leads to
        // the login form.
        preferences.isFirstUseApp = true
        launch()
        val login = shown<LoginLibraryMainActivity>()
        login.tap(R.id.firstUse_hasAccount_textView)
        login.tap(R.id.login_registry_textView)
        login.type(R.id.registry_account_editText, "bob@example.com")
        login.type(R.id.registry_password_editText, "secret12")
        login.type(R.id.registry_passwordAgain_editText, "secret12")
        login.tap(R.id.registry_register_button)

        // Success also arrives as a dialog. After its code, the server's stored hash and the
        // prefilled account field are checked.
        assertEquals("REGISTRY_EMAIL_SUCCESS", waitFor("the dialog") { dialogCode(login) })
        assertEquals(Members.md5("secret12"), server.members.find("bob@example.com")!!.password)
        assertEquals("bob@example.com", login.findViewById<EditText>(R.id.login_account_editText)!!.text.toString())
    }

    @Test
    fun `registering by cellphone from the first-use page checks the SMS code the server sent, then reaches the main tabs`() {
        preferences.isFirstUseApp = true
        launch()
        val login = shown<LoginLibraryMainActivity>()
        login.tap(R.id.firstUse_register_button)
        login.type(R.id.registry_countryCode_editText, "+886")
        login.type(R.id.registry_account_editText, "0912345678")
        login.type(R.id.registry_password_editText, "secret12")
        login.type(R.id.registry_passwordAgain_editText, "secret12")
        login.tap(R.id.registry_register_button)
        // The code is read from the server, keyed by the country-code form of the number.
        val code = waitFor("the SMS code") { server.verifyCodeOf("886-912345678") }
        // The code page lives inside the login activity, so the wait is for its field to appear.
        waitFor("the code page") { login.findViewById<View>(R.id.verify_code_editText) }
        login.type(R.id.verify_code_editText, code)
        login.tap(R.id.verify_confirm_button)

        mainFragment()
        assertEquals(server.members.find("886-912345678")!!.guid, SharedPreferenceManager.instance.guid)
    }

    @Test
    fun `a forgotten password is reset by email`() {
        member("ann@example.com", "secret1")
        launch()
        val login = shown<LoginLibraryMainActivity>()
        login.tap(R.id.login_forgotPassword_textView)
        login.type(R.id.forgot_account_editText, "ann@example.com")
        login.tap(R.id.forgot_send_button)
        // The server's reply to the reset request shows up as the dialog code ALREADY_APPLIED.
        assertEquals("ALREADY_APPLIED", waitFor("the dialog") { dialogCode(login) })
    }

    @Test
    fun `logging out from the More tab goes back to the login page`() {
        member("ann@example.com", "secret1")
        launch()
        val login = shown<LoginLibraryMainActivity>()
        login.type(R.id.login_account_editText, "ann@example.com")
        login.type(R.id.login_password_editText, "secret1")
        login.tap(R.id.login_login_button)
        val main = mainFragment()
        // changTab is called on MainFragment itself; the idle lets the More tab's views attach
        // before the log-out button is looked up.
        MainFragment.changTab(MainFragment.Tab.MORE)
        shadowOf(Looper.getMainLooper()).idle()
        main.requireActivity().tap(R.id.btn_log_out)

        // The new login page must be a different instance from the first one, which finished after
        // logging in.
        val again = waitFor("the login page") {
            opened.map { it.get() }.lastOrNull { it is LoginLibraryMainActivity && !it.isFinishing && it !== login }
        }
        assertTrue(main.requireActivity().isFinishing)
        assertNotNull(again.findViewById<View>(R.id.login_login_button))
        // The account field must come prefilled with the account that logged out.
        assertEquals("ann@example.com", (again.findViewById<EditText>(R.id.login_account_editText)).text.toString())
    }

    @Test
    fun `a session the server rejects asks the user to sign in again`() {
        val ann = member("ann@example.com", "secret1")
        launch()
        val login = shown<LoginLibraryMainActivity>()
        login.type(R.id.login_account_editText, "ann@example.com")
        login.type(R.id.login_password_editText, "secret1")
        login.tap(R.id.login_login_button)
        val main = mainFragment()
        // Revokes every token issued to this member, under the server's lock, so the next call
        // made with the saved token is refused.
        synchronized(server.members) { server.members.tokens.values.filter { it.guid == ann.guid }.forEach { it.revoked = true } }
        // The market is closed, so the pick tab's polling ends at its first answers: the short tab's
        // first load is the next call made with the revoked token
        MainFragment.changTab(MainFragment.Tab.SHORT)

        // The dialog is picked out by its message matching cm_auth_failed_Message, so other
        // dialogs shown meanwhile are ignored.
        val dialog = waitFor("the sign-in-again dialog") {
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<TextView>(R.id.textViewMessage)?.text?.toString() == app.getString(R.string.cm_auth_failed_Message) }
        }
        // The first child of the action row is taken as the confirm button.
        val confirm = dialog.findViewById<android.widget.LinearLayout>(R.id.linearLayout_actions).getChildAt(0)
        confirm.performClick()

        waitFor("the login page") { opened.map { it.get() }.lastOrNull { it is LoginLibraryMainActivity && !it.isFinishing && it !== login } }
        assertTrue(main.requireActivity().isFinishing)
    }

    /** The first-use page's guest button; the push token it waits for comes from Firebase's servers, which no test reaches: handed over here. */
    private fun enterAsGuest(intent: Intent = Intent(Intent.ACTION_MAIN)): MainFragment {
        // override = true replaces the app's token provider binding; this provider answers push-1
        // at once.
        loadKoinModules(module(override = true) {
            single<IGetCloudMessageToken> { object : IGetCloudMessageToken {
                override fun getToken(callback: (String) -> Unit) = callback("push-1")
            } }
        })
        preferences.isFirstUseApp = true
        launch(intent)
        shown<LoginLibraryMainActivity>().tap(R.id.firstUse_guest_button)
        return mainFragment()
    }

    @Test
    fun `the cloud-monitor shortcut opens the cloud-monitor notifications once the user is in`() {
        // The shortcut rides on the launch intent and must survive the whole login route to
        // MainActivity.
        val main = enterAsGuest(Intent(Intent.ACTION_MAIN).putExtra("BundleKey:ShortCut", Enums.ShortCutDestination.CloudMonitorNotification))

        val page = waitFor("the notifications page") {
            main.parentFragmentManager.fragments.filterIsInstance<NotificationMainFragment>().firstOrNull()
        }
        assertEquals(Enums.ShortCutDestination.CloudMonitorNotification, page.requireArguments().getSerializable("BundleKey:ShortCut"))
        // After the notifications page opens, the app's shortcut subject must be back at NONE.
        assertEquals(Enums.ShortCutDestination.NONE, App.redirectShortCutSubject.value)
    }

    @Test
    fun `a dynamic link the user opened opens its stock page once the user is in`() {
        // The dynamic link wraps, in its link parameter, an encoded inner link naming stock 2330.
        // StandInDynamicLinks is given the same Uri the intent carries.
        val link = Uri.parse("https://boringchan.page.link/?link=" + Uri.encode("https://boringchan.example/?type=stock&stockId=2330&sub=0"))
        StandInDynamicLinks.open(link)
        val main = enterAsGuest(Intent(Intent.ACTION_VIEW, link))

        val page = waitFor("the stock page") { main.parentFragmentManager.fragments.filterIsInstance<StockDetailMainFragment>().firstOrNull() }
        assertEquals("2330", page.requireArguments().getString(StockDetailMainFragment.FIRST_TARGET_ID))
    }

    /**
     * A push tapped while the app is in use. ProcessLifecycleOwner is one per JVM here, bound to the first
     * test's Application: the foreground state it raises on a phone is set as it would be.
     */
    private fun tapPush(vararg extras: Pair<String, String>): MainFragment {
        // The app is marked as in the foreground before the push intent arrives; the extras go on
        // as plain string extras.
        App.isAppInForeground.onNext(true)
        return enterAsGuest(Intent(Intent.ACTION_MAIN).apply { extras.forEach { (key, value) -> putExtra(key, value) } })
    }

    @Test
    fun `a tapped announcement push shows its dialog on the main screen`() {
        // Target types are sent as the enum's numeric value in text, alongside the title and
        // message.
        tapPush("commonTargetType" to CommonTargetType.ANNOUNCEMENT.value.toString(), "title" to "停機公告", "msg" to "今晚十點維護")

        val message = waitFor("the announcement") {
            // The first showing dialog that has a textViewMessage view is taken as the
            // announcement.
            ShadowDialog.getShownDialogs().filter { it.isShowing }.firstNotNullOfOrNull { it.findViewById<TextView>(R.id.textViewMessage) }
        }
        assertEquals("今晚十點維護", message.text.toString())
    }

    @Test
    fun `a tapped external-link push opens the link outside the app`() {
        // The parameter is a JSON object holding the url. waitFor puts intents for other packages
        // into outside, where the view intent must appear.
        tapPush("targetType" to AppTargetType.EXTERNAL_URL.value.toString(), "parameter" to """{"url":"https://vendor.example/news"}""")

        waitFor("the browser") { outside.firstOrNull { it.action == Intent.ACTION_VIEW && it.dataString == "https://vendor.example/news" } }
        assertEquals("", App.redirectExternalUrlSubject.value)
    }
}
