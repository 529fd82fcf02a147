/*
 * Sets up shared state in a fixed order: start() must run before openTab(), and stop() undoes
 * both. start() launches the server, points the app's hosts at it and writes the member, with the
 * requested groups and pro access, straight into the server's member list. It then logs in and
 * waits for the post-login load. openTab() builds MainActivity afterwards. The other helpers find
 * fragments, lay out and read lists, read the server's stored groups and drive the main looper, so
 * tests can check server state as well as the screen.
 */
package cmoney.com.boringchan.group

import cmoney.com.boringchan.logInThroughServer
import cmoney.com.boringchan.runLooperUntil
import cmoney.com.boringchan.settleLooper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.CompoundButton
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
import com.google.firebase.FirebaseApp
import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.cunstomgroup.model.search.room.StockSourceType
import com.privovio.cunstomgroup.viewmodel.CustomGroupOperationViewModel
import com.google.firebase.provider.FirebaseInitProvider
import org.junit.Assert.assertTrue
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.koin.core.parameter.parametersOf
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import server.Group
import server.Member
import server.Members
import server.StandInServer

/**
 * The tab 3/4 and community jobs' start: the stand-in server, the app's hosts at it, a member (with the
 * groups and access [start] gives) logged in through the server's login call and saved as
 * CustomDealLoginSuccess saves it, the post-login load, then MainActivity as the app opens it after login.
 */
class GroupFixture {
    val app: App get() = ApplicationProvider.getApplicationContext()
    /**
     * Its member list is changed by the app's calls on other threads, so every read or write of it
     * here is inside synchronized(server.members).
     */
    val server = StandInServer()
    lateinit var member: Member
    lateinit var main: ActivityController<MainActivity>

    fun start(paid: Boolean = false, vararg groups: Pair<String, List<String>>) {
        StandInHosts.point(app, server.start())
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java)
        member = synchronized(server.members) {
            server.members.add("groups@example.com", Members.md5("secret1"), "email").apply {
                // Pro access is paidUntil set one day (86,400,000 ms) past now.
                if (paid) paidUntil = System.currentTimeMillis() + 86_400_000L
                groups.forEachIndexed { i, (name, codes) ->
                    val g = this.groups.getOrNull(i) ?: Group(nextDocNo++, name).also { this.groups.add(it) }
                    g.name = name
                    g.items.addAll(codes)
                }
            }
        }
        logInThroughServer(app, "groups@example.com", "secret1", 15)
        var loaded = false
        // Only the first emission is taken, and an error also sets loaded, so a failed load ends
        // the wait instead of stalling it for the full 15 seconds.
        BoringChanService.getInstance().loadInitData().take(1).subscribe({ loaded = true }, { loaded = true })
        waitFor { loaded }
        // The custom-group library caches the groups for the process (60 s): a new member starts without the last one's
        KoinContextHandler.get().get<CustomGroupOperationViewModel> { parametersOf(MemberApiParam(9, "", ""), StockSourceType.TW) }.clearData()
    }

    /** MainActivity as the app opens it, switched to bottom tab [tab]. */
    fun openTab(tab: Int): MainActivity {
        // main is lateinit, so helpers that read it need openTab() first; stop() survives an unset
        // main only because its use is inside runCatching.
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
        // Tab 0 gets no tap; any other index taps that BottomBar item.
        if (tab != 0) tap(find(MainFragment::class.java).requireView().findViewById<BottomBar>(R.id.bottomBar).getItem(tab))
        return main.get()
    }

    fun stop() {
        // Each teardown step is independent: the activity is taken down if it exists, then the
        // server, Koin and every FirebaseApp registered for the app.
        runCatching { main.pause().stop().destroy() }
        server.stop()
        stopKoin()
        FirebaseApp.getApps(app).forEach { it.delete() }
    }

    /**
     * Depth-first over each manager's fragments and their child managers, returning the first
     * instance of cls. With no match it throws an AssertionError naming the class, which fails the
     * test.
     */
    fun <T : Fragment> find(cls: Class<T>, fm: FragmentManager = main.get().supportFragmentManager): T {
        fun walk(fm: FragmentManager): T? = fm.fragments.firstNotNullOfOrNull {
            if (cls.isInstance(it)) cls.cast(it) else walk(it.childFragmentManager)
        }
        return walk(fm) ?: throw AssertionError("no ${cls.simpleName}")
    }

    /** The rows of [list], laid out on a tall screen. */
    fun rows(list: RecyclerView): List<View> {
        // A RecyclerView creates child views only for rows that fit, so it is measured and laid
        // out at 1080 by 20000 pixels; rows beyond that height would still be missing.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    fun texts(list: RecyclerView, textId: Int): List<String> = rows(list).mapNotNull { it.findViewById<TextView>(textId)?.text?.toString() }

    /** Every text shown under [root]. */
    fun texts(root: View): List<String> = when (root) {
        is TextView -> listOf(root.text.toString())
        is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }

    /** The member's groups as the server keeps them: name to stocks. */
    fun stored(): List<Pair<String, List<String>>> = synchronized(server.members) { member.groups.map { it.name to it.items.toList() } }

    /**
     * Runs the main looper through runLooperUntil until done() is true or the seconds run out.
     */
    fun waitFor(seconds: Int = 15, done: () -> Boolean) = runLooperUntil(seconds, done)

    fun settle() = settleLooper()

    fun tap(view: View?) {
        // performClick returns false when no click listener is set. A CompoundButton is accepted
        // anyway, since its click toggles the checked state that a checked-change listener may
        // handle.
        assertTrue("tapped a view nothing listens to", view!!.performClick() || view is CompoundButton)
        settle()
    }
}
