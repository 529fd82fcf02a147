/*
 * Builds on PicksFixture to give the subscription tests a logged-in main screen. start() runs the
 * picks fixture and then saves the member's account in UserService. open() builds and sets up a
 * MainActivity and settles, close() tears down the most recent one, and stop() tears down every
 * activity still listed before it stops the picks fixture. The list of opened controllers is the
 * state these methods share: all() and find() search only the last opened activity, so open() must
 * run before any lookup. The dialog helpers read the latest Robolectric dialog, but only while it
 * is showing.
 */
package cmoney.com.boringchan.subscription

import android.app.Dialog
import android.liqi.com.library.cmoney.client.model.SavedAccount
import android.liqi.com.library.cmoney.client.service.UserService
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import cmoney.com.boringchan.MainActivity
import cmoney.com.boringchan.picks.PicksFixture
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/**
 * The subscription and onboarding jobs' start: PicksFixture's member logged in and its post-login
 * load done, then MainActivity opened (and closed, and opened again) as the app opens it after login.
 */
class MainFixture {
    val picks = PicksFixture()
    val app get() = picks.app
    val server get() = picks.server
    /**
     * Reads the member under the members' lock, and the !! fails the test if the server no longer
     * has that member.
     */
    val member get() = synchronized(server.members) { server.members.find("picks@example.com")!! }
    /**
     * Controllers in the order they were opened: close() removes the last one, and stop() tears
     * down whatever remains.
     */
    private val opened = ArrayList<ActivityController<MainActivity>>()

    fun start() {
        picks.start()
        // the account CustomDealLoginSuccess keeps (UserService.setCMLoginLibrarySuccess saves it)
        UserService.instance.save(SavedAccount("picks@example.com", null, false, UserService.instance.guid!!, UserService.instance.authToken!!))
    }

    fun open(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java).setup().also { opened += it }.get().also { picks.settle() }

    /** The user leaves the main screen: it pauses (saving the local config), stops and is destroyed. */
    fun close() {
        opened.removeAt(opened.size - 1).pause().stop().destroy()
        picks.settle()
    }

    fun stop() {
        // Each teardown is wrapped in runCatching, so one that throws still lets the others and
        // picks.stop() run.
        opened.forEach { runCatching { it.pause().stop().destroy() } }
        picks.stop()
    }

    /** The fragments of [cls] anywhere under the open main screen. */
    fun <T : Fragment> all(cls: Class<T>): List<T> {
        // Depth-first over every fragment and its child fragments, so pages nested inside a tab
        // are found as well.
        fun walk(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + walk(it.childFragmentManager) }
        // Only fragments that are still added count, so one that was removed but is still listed
        // is skipped.
        return walk(opened.last().get().supportFragmentManager).filter { cls.isInstance(it) && it.isAdded }.map { cls.cast(it) }
    }

    fun <T : Fragment> find(cls: Class<T>): T = all(cls).firstOrNull() ?: throw AssertionError("no ${cls.simpleName}")

    /** The dialog on top, if one shows. */
    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    fun dialogMessage(): String? = dialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** The button reading [text] in the dialog on top. */
    fun dialogButton(text: String): Button {
        // Walks the view tree depth-first and returns the first Button whose text equals the given
        // text exactly.
        fun find(v: View): Button? = (v as? Button)?.takeIf { it.text == text }
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return dialog()?.window?.decorView?.let { find(it) } ?: throw AssertionError("no button $text")
    }
}
