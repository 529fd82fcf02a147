/*
 * Sets up and tears down the app for the monitor tests and gives them small view helpers. start
 * must run first: it points the app's hosts at a freshly started server, creates and logs in a
 * member, and waits for the post-login data load. openMonitorTab then builds MainActivity and taps
 * bottom bar item 2. find, view, rows and tap all walk that activity's fragments, so they need
 * openMonitorTab to have run. stop ends both the activity and the server.
 */
package cmoney.com.boringchan.monitor

import cmoney.com.boringchan.logInThroughServer
import cmoney.com.boringchan.runLooperUntil
import cmoney.com.boringchan.settleLooper
import android.liqi.com.library.cmoney.client.service.UserService
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import cmoney.com.boringchan.App
import cmoney.com.boringchan.MainActivity
import cmoney.com.boringchan.R
import cmoney.com.boringchan.network.BoringChanService
import cmoney.com.boringchan.start.StandInHosts
import cmoney.com.boringchan.view.MainFragment
import cmoney.com.boringchan.view.custom.BottomBar
import cmoney.com.boringchan.view.custom.Navigation
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import server.Member
import server.MonitorRecord
import server.Members
import server.StandInServer

/**
 * The monitor jobs' start: the stand-in server, a member (with what [start]'s seed stores for it) logged in
 * and saved as CustomDealLoginSuccess saves it, the post-login load, then MainActivity on tab 2.
 */
class MonitorFixture {
    val app: App get() = ApplicationProvider.getApplicationContext()
    val server = StandInServer()
    lateinit var member: Member
    /**
     * Null until openMonitorTab, so findOrNull throws before that.
     */
    private var controller: ActivityController<MainActivity>? = null

    fun start(paid: Boolean = false, seed: Member.() -> Unit = {}) {
        StandInHosts.point(app, server.start())
        StandInHosts.startProviders(app)
        // Locks the member list that the server's request handling also reads.
        member = synchronized(server.members) { server.members.add("monitor@example.com", Members.md5("secret1"), "email") }
        // Paid for one day (86,400,000 ms) from now.
        if (paid) member.paidUntil = System.currentTimeMillis() + 86_400_000
        // The seed runs before login, so the first loads after login already see the seeded
        // monitors and groups.
        member.seed()
        logInThroughServer(app, "monitor@example.com", "secret1", 15)
        repeat(3) { settle() } // the profile and auth loads the login starts
        // The member's pk, as CustomDealLoginSuccess saves it from the login's MemberPk
        UserService.instance.userSubject.onNext(UserService.instance.userSubject.value!!.copy(memberPK = member.pk))
        var loaded = false
        // Success or error both end the wait, so a failing load does not stall start; take(1) ends
        // the subscription after the first value.
        BoringChanService.getInstance().loadInitData().take(1).subscribe({ loaded = true }, { loaded = true })
        waitFor { loaded }
    }

    fun openMonitorTab() {
        // setup() runs create, start and resume, so the fragments exist once settle has run.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
        tap(find(MainFragment::class.java).requireView().findViewById<BottomBar>(R.id.bottomBar).getItem(2))
    }

    fun stop() {
        // runCatching lets teardown still stop the server and reset hosts when a lifecycle step
        // throws; with no activity built, the safe calls do nothing.
        runCatching { controller?.pause()?.stop()?.destroy() }
        server.stop()
        StandInHosts.reset(app)
    }

    fun <T : Fragment> find(cls: Class<T>): T = findOrNull(cls) ?: throw AssertionError("no ${cls.simpleName}")

    fun <T : Fragment> findOrNull(cls: Class<T>): T? {
        // Depth first: a fragment's children are searched before its next sibling, and the first
        // match wins.
        fun walk(fm: FragmentManager): T? = fm.fragments.firstNotNullOfOrNull { if (cls.isInstance(it)) cls.cast(it) else walk(it.childFragmentManager) }
        return walk(controller!!.get().supportFragmentManager)
    }

    /**
     * Ids are looked up by resource name at run time, so a wrong name finds no view.
     */
    fun <T : View> view(fragment: Fragment, name: String): T = fragment.requireView().findViewById(id(name))

    /** Taps the button [name] of [fragment]'s navigation bar. */
    fun nav(fragment: Fragment, name: String) = tap(view<Navigation>(fragment, "navigation").findViewById(id(name)))

    fun rows(fragment: Fragment, listId: String): List<View> {
        val list = view<RecyclerView>(fragment, listId)
        // A 1080 by 20000 layout binds every row that fits in that height; rows beyond it would be
        // missing from the result.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    fun rowTexts(fragment: Fragment, listId: String, textId: String) = rows(fragment, listId).map { it.findViewById<TextView>(id(textId)).text.toString() }

    /**
     * getIdentifier returns 0 for an unknown name.
     */
    fun id(name: String) = app.resources.getIdentifier(name, "id", app.packageName)

    /** Every text on the dialog shown last. */
    fun dialogTexts(): List<String> {
        fun walk(v: View): List<String> = if (v is TextView) listOf(v.text.toString()) else if (v is ViewGroup) (0 until v.childCount).flatMap { walk(v.getChildAt(it)) } else emptyList()
        return ShadowDialog.getLatestDialog()?.window?.decorView?.let { walk(it) } ?: emptyList()
    }

    /** Taps the button titled [title] on the dialog shown last. */
    fun dialogButton(title: String) {
        fun walk(v: View): Button? = if (v is Button && v.text.toString() == title) v else if (v is ViewGroup) (0 until v.childCount).firstNotNullOfOrNull { walk(v.getChildAt(it)) } else null
        tap(walk(ShadowDialog.getLatestDialog().window!!.decorView) ?: throw AssertionError("no button $title"))
    }

    /** A price monitor: [code] trades at [op] ("0" ≥, "3" ≤) [price]. */
    fun price(id: Long, code: String, price: String, op: String = "0", active: Boolean = true) = record(id, 1, code, "operator" to op, "dealPrice" to price, active = active)

    /**
     * Duplicate param keys keep the last value, as toMap does.
     */
    fun record(id: Long, strategy: Int, code: String, vararg params: Pair<String, String>, active: Boolean = true) = MonitorRecord(id, strategy, code, params.toMap(), active)

    /**
     * Runs the main looper until done is true or the seconds run out.
     */
    fun waitFor(seconds: Int = 15, done: () -> Boolean) = runLooperUntil(seconds, done)

    fun settle() = settleLooper()

    fun tap(view: View) {
        // performClick returns true only when a click listener handled it, so taps on inert views
        // fail the test at once.
        assertTrue("tapped a view nothing listens to", view.performClick())
        settle()
    }
}
