/*
 * Sets up and tears down the pick tests. start points the app's hosts at a freshly started server,
 * adds a member and logs it in, then runs the post-login load and blocks until it reports.
 * openMain then builds MainActivity. The view helpers look up ids by resource name and drive the
 * main looper through settle and waitFor, so each lookup sees the effects of earlier taps. stop
 * undoes the state the process keeps (activity, server, Koin, Firebase apps, screening scope) so
 * tests cannot leak into one another, and the companion works out from Market and Quotes which
 * codes the server lists.
 */
package cmoney.com.boringchan.picks

import cmoney.com.boringchan.logInThroughServer
import cmoney.com.boringchan.runLooperUntil
import cmoney.com.boringchan.settleLooper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import cmoney.com.boringchan.App
import cmoney.com.boringchan.MainActivity
import cmoney.com.boringchan.network.BoringChanService
import cmoney.com.boringchan.service.SymbolFilterStatusTable
import cmoney.com.boringchan.start.StandInHosts
import com.google.firebase.FirebaseApp
import com.google.firebase.provider.FirebaseInitProvider
import org.junit.Assert.assertTrue
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import server.Market
import server.Members
import server.Quotes
import server.StandInData
import server.StandInServer

/**
 * The pick jobs' start: the stand-in server, the app's hosts at it, a member logged in through the
 * server's login call and saved as CustomDealLoginSuccess saves it, the post-login load
 * (BoringChanService.loadInitData), then MainActivity as the app opens it after login.
 */
class PicksFixture {
    val app: App get() = ApplicationProvider.getApplicationContext()
    val server = StandInServer()
    /**
     * Set only by openMain; find fails on it when no activity was opened.
     */
    private var controller: ActivityController<MainActivity>? = null
    /**
     * Stays null until loadInitData emits, then holds the emitted result, which start waits for
     * and tests can assert.
     */
    var loaded: Boolean? = null

    fun start() {
        StandInHosts.point(app, server.start())
        // Firebase is initialised through its content provider before login.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java)
        // The member is stored, under the members lock, with the MD5 of the same password the
        // login below sends.
        synchronized(server.members) { server.members.add("picks@example.com", Members.md5("secret1"), "email") }
        logInThroughServer(app, "picks@example.com", "secret1", 15)
        // The emission may arrive on another thread, so start polls loaded rather than assuming
        // the load has finished.
        BoringChanService.getInstance().loadInitData().subscribe { loaded = it }
        waitFor { loaded != null }
    }

    /**
     * setup runs create through resume, and settling afterwards lets the first pages post their
     * work before tests look for fragments.
     */
    fun openMain(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java).setup().also { controller = it }.get().also { settle() }

    fun stop() {
        // The ?. chain skips teardown when openMain never ran, and runCatching keeps a failing
        // teardown from skipping the server and Koin cleanup below.
        runCatching { controller?.pause()?.stop()?.destroy() }
        server.stop()
        stopKoin()
        FirebaseApp.getApps(app).forEach { it.delete() }
        // The next test starts as a new process would, without this one's screening scope
        SymbolFilterStatusTable.instance.clear()
    }

    /** The one fragment of [cls] anywhere under the activity. */
    fun <T : Fragment> find(cls: Class<T>): T {
        // Walks each manager's fragments in order, returning the first instance of cls; a fragment
        // that is not a match has its child manager searched before its siblings.
        fun walk(fm: FragmentManager): T? = fm.fragments.firstNotNullOfOrNull {
            if (cls.isInstance(it)) cls.cast(it) else walk(it.childFragmentManager)
        }
        // A missing fragment fails the test with its class name rather than with a null.
        return walk(controller!!.get().supportFragmentManager) ?: throw AssertionError("no ${cls.simpleName}")
    }

    fun <T : View> view(fragment: Fragment, name: String): T =
        fragment.requireView().findViewById(id(name))

    /** The rows of the list [listId] of [fragment], laid out on a tall screen. */
    fun rows(fragment: Fragment, listId: String = "recyclerView"): List<View> {
        val list = view<RecyclerView>(fragment, listId)
        // A 20000-pixel height makes the RecyclerView bind far more rows than a phone screen
        // would, and childCount then counts exactly the bound rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** The texts of [textId] in the rows of the list [listId] of [fragment], in order. */
    fun rowTexts(fragment: Fragment, textId: String, listId: String = "recyclerView"): List<String> =
        rows(fragment, listId).map { it.findViewById<TextView>(id(textId)).text.toString() }

    /**
     * getIdentifier returns 0 for a name it does not know, so a misspelt name finds no view.
     */
    fun id(name: String) = app.resources.getIdentifier(name, "id", app.packageName)

    /** Every text shown under [root]. */
    fun texts(root: View): List<String> = when (root) {
        is TextView -> listOf(root.text.toString())
        is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }

    /** The main looper and the background threads run until [done] (at most [seconds]). */
    fun waitFor(seconds: Int = 15, done: () -> Boolean) = runLooperUntil(seconds, done)

    fun settle() = settleLooper()

    fun tap(view: View) {
        // performClick returns false when no listener is attached, so a tap on a dead view fails
        // here instead of silently doing nothing.
        assertTrue("tapped a view nothing listens to", view.performClick())
        settle()
    }

    companion object {
        /**
         * A Quotes built over an empty Members, used only to evaluate stock conditions the way the
         * server does.
         */
        private val quotes = Quotes(Members())

        /** The codes the server lists for a side: the stocks meeting one of its main conditions. */
        fun picked(bull: Boolean): Set<String> =
            StandInData.stocks.filter { quotes.conditions(Market.series(it.code)!!, bull)["main"] == true }.map { it.code }.toSet()

        /** The server's last close of [code], as the list shows it. */
        fun close(code: String): String = Market.fmt(Market.series(code)!!.lastBar.close)
    }
}
