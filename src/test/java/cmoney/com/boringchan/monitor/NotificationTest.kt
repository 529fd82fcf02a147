/*
 * Drives the monitor notification screens through MonitorFixture. Each test first gives the member
 * price monitors, then starts the app and waits for the monitor tab's unread badge. From there it
 * opens the notification list, the delete page or the messaging service. Every check polls through
 * f.waitFor, so server replies and view updates land before anything is asserted. startWithTwoMet
 * must run before openList, because the list's wait expects exactly the two notifications those
 * monitors produce. tearDown stops the fixture after each test, so monitors, pushes and tokens
 * never carry over.
 */
package cmoney.com.boringchan.monitor

import android.view.View
import android.widget.TextView
import cmoney.com.boringchan.R
import cmoney.com.boringchan.service.BoringChanMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.robolectric.Robolectric
import cmoney.com.boringchan.view.monitor.MonitorMainFragment
import cmoney.com.boringchan.view.monitor.notification.NotificationDeleteFragment
import cmoney.com.boringchan.view.monitor.notification.NotificationMainFragment
import cmoney.com.boringchan.view.monitor.notification.NotificationTabMonitorFragment
import cmoney.com.boringchan.view.stock_detail.StockDetailMainFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The notifications the member's monitors raised on the server, and their unread badge. */
@RunWith(RobolectricTestRunner::class)
class NotificationTest {
    /**
     * One fixture per test instance; its member holds the monitors, pushes and push tokens the
     * assertions read back.
     */
    private val f = MonitorFixture()

    @After
    fun tearDown() = f.stop()

    /** 2330 trades at or above 1 and 2317 at or below 10000 all session: both raise a notification. */
    private fun startWithTwoMet() = f.start {
        // Of the three monitors only the third, 2454 at 99999, is never met, so exactly two
        // notifications exist; the badge count of 2 and the two-row waits below depend on it.
        monitors.add(f.price(101, "2330", "1"))
        monitors.add(f.price(102, "2317", "10000", "3"))
        monitors.add(f.price(103, "2454", "99999"))
    }

    /** The monitor tab's badge once it counts the two met notifications. */
    private fun badgeOfTwoMet(): TextView {
        startWithTwoMet()
        f.openMonitorTab()
        // The badge is looked up by resource name inside the monitor page; waiting on its text
        // instead of asserting at once gives the server's count time to arrive.
        val badge = f.view<TextView>(f.find(MonitorMainFragment::class.java), "unread_count_textView")
        f.waitFor { badge.text.toString() == "2" }
        return badge
    }

    private fun openList(): NotificationTabMonitorFragment {
        f.openMonitorTab()
        f.nav(f.find(MonitorMainFragment::class.java), "left_button")
        // The page is returned only once both rows are laid out, so callers can index rows and
        // read titles without racing the load.
        return f.find(NotificationTabMonitorFragment::class.java).also { page -> f.waitFor { f.rows(page, "recyclerView").size == 2 } }
    }

    /** The badge counts the unread; the list shows what was met; a row opens its stock. */
    @Test
    fun notificationsShowAndOpenTheirStock() {
        val badge = badgeOfTwoMet()
        assertEquals(View.VISIBLE, badge.visibility)

        // The titles are read in row order, so a title's index also picks out its row view for the
        // tap below.
        val page = openList().let { f.find(NotificationTabMonitorFragment::class.java) }
        val titles = f.rowTexts(page, "recyclerView", "title_textView")
        assertEquals(setOf("台積電(2330)", "鴻海(2317)"), titles.toSet())
        // Passing the description as the message makes a failing row show its own text.
        f.rowTexts(page, "recyclerView", "description_textView").forEach { assertTrue(it, it.contains("成交價")) }

        // Tapping the row whose title names 2317 must open stock detail with 2317 as its first
        // target, which shows that a row opens its own stock and not simply the first one listed.
        f.tap(f.rows(page, "recyclerView")[titles.indexOf("鴻海(2317)")])
        assertEquals("2317", f.find(StockDetailMainFragment::class.java).requireArguments().getString(StockDetailMainFragment.FIRST_TARGET_ID))
    }

    /** The badge is counted again when the monitor tab shows, so coming back from the read list clears it. */
    @Test
    fun readingTheListClearsTheBadge() {
        val badge = badgeOfTwoMet()
        // The second left_button leaves the notification page again, so the monitor tab shows once
        // more and recounts a badge that is now hidden.
        f.nav(f.find(MonitorMainFragment::class.java), "left_button")
        f.nav(f.find(NotificationMainFragment::class.java), "left_button")
        f.waitFor { badge.visibility == View.GONE }
    }

    /** The checked notifications are deleted on the server, then all of them. */
    @Test
    fun deleteCheckedThenAll() {
        startWithTwoMet()
        val page = openList()
        f.nav(f.find(NotificationMainFragment::class.java), "right_button")
        val delete = f.find(NotificationDeleteFragment::class.java)

        f.nav(delete, "right_button")          // nothing checked: only told to check one
        // Confirming the prompt with nothing checked must leave both of the member's pushes on the
        // server.
        f.dialogButton(f.app.getString(R.string.confirm))
        assertEquals(2, f.member.pushes.size)

        // The first row is checked by a tap, and its title is kept so the matching push can be
        // looked for after the delete.
        val row = f.rows(delete, "recyclerView").first()
        val title = row.findViewById<TextView>(R.id.title_textView).text.toString()
        f.tap(row)
        f.nav(delete, "right_button")
        f.dialogButton(f.app.getString(R.string.confirm))
        // The open list page reloads after the delete, so its row count drops from 2 to 1.
        f.waitFor { f.rows(page, "recyclerView").size == 1 }
        assertEquals(f.app.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast())
        // Each push title is cut at its first space and matched against the start of the deleted
        // row's title; no remaining push may match.
        assertTrue(f.member.pushes.none { title.startsWith(it.title.substringBefore(' ')) })

        // right_2_textView deletes every notification regardless of which are checked, so both the
        // list and the member's pushes must end empty.
        f.nav(delete, "right_2_textView")
        f.dialogButton(f.app.getString(R.string.confirm))
        f.waitFor { f.rows(page, "recyclerView").isEmpty() }
        assertTrue(f.member.pushes.isEmpty())
    }

    /** A monitor push to the app's push service recounts the badge, and reloads the open list. */
    @Test
    fun pushReloadsBadgeAndOpenList() {
        val badge = badgeOfTwoMet()
        // The service is built by Robolectric and called directly; push() hands it the same data
        // message each time, so only the monitors added before each call change what gets
        // reloaded.
        val service = Robolectric.setupService(BoringChanMessagingService::class.java)
        fun push() = service.onMessageReceived(RemoteMessage.Builder("app").addData("targetType", "1").addData("title", "盯盤").addData("msg", "條件達成").build())

        // A fourth monitor that is met, plus a push, must lift the badge from 2 to 3 without the
        // tab being reopened.
        f.member.monitors.add(f.price(104, "2603", "1"))
        push()
        f.waitFor { badge.text.toString() == "3" }

        f.nav(f.find(MonitorMainFragment::class.java), "left_button")
        val page = f.find(NotificationTabMonitorFragment::class.java)
        f.waitFor { f.rows(page, "recyclerView").size == 3 }
        // With the list already open, a fifth monitor and a push must reload it in place, from 3
        // rows to 4.
        f.member.monitors.add(f.price(105, "2303", "1"))
        push()
        f.waitFor { f.rows(page, "recyclerView").size == 4 }
    }

    /** A new push token is registered for the member by the notify library's worker on WorkManager. */
    @Test
    fun newPushTokenRegisteredForMember() {
        f.start()
        Robolectric.setupService(BoringChanMessagingService::class.java).onNewToken("token-s9")
        // The token set is read under its own lock because the worker writes it from another
        // thread.
        f.waitFor { synchronized(f.member.pushTokens) { "token-s9" in f.member.pushTokens } }
    }
}
