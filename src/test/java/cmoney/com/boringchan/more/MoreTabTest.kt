/*
 * Checks the More tab as a member uses it: the account details, the screen-on switch, feedback,
 * the policy pages and the outward links. Each test goes through more(), which starts GroupFixture
 * as a paid or free member, opens tab 4 and returns the page's root view for id lookups. Taps go
 * through f.tap and waits through f.waitFor, so dialogs, toasts and started intents exist before
 * they are read. The activity is reached through f.main, both to inspect its window flags and to
 * pop pages with back presses.
 */
package cmoney.com.boringchan.more

import android.content.Intent
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import cmoney.com.boringchan.R
import cmoney.com.boringchan.group.GroupFixture
import cmoney.com.boringchan.view.WebViewFragment
import cmoney.com.boringchan.view.more.MoreMainFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date

/** The More tab's jobs (44-48), each from MainActivity's tab 4 as a logged-in member taps it. */
@RunWith(RobolectricTestRunner::class)
class MoreTabTest {
    private val f = GroupFixture()

    @After
    fun tearDown() = f.stop()

    /**
     * The paid flag must be chosen before start, because the authority and expiry the page shows
     * come from the member the fixture creates.
     */
    private fun more(paid: Boolean = false): View {
        f.start(paid)
        f.openTab(4)
        return f.find(MoreMainFragment::class.java).requireView()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The account, the authority and its expiry date the server gives, and the app's version. */
    @Test
    fun moreTabShowsAccountAuthorityExpiryAndVersion() {
        val page = more(paid = true)
        // The account text arrives from the server, so the test waits for it; the other fields are
        // filled in by the same load.
        f.waitFor { page.text(R.id.tv_account).contains("groups@example.com") }
        assertTrue(page.text(R.id.tv_authority).contains(f.app.getString(R.string.auth_state_paid)))
        // The expected expiry is the member's paidUntil milliseconds formatted as year-month-day;
        // contains allows a label around the date.
        assertTrue(page.text(R.id.tv_expire_date).contains(SimpleDateFormat("yyyy-MM-dd").format(Date(f.member.paidUntil))))
        // versionName may be null, in which case the expected text is formatted with an empty
        // version.
        val version = f.app.packageManager.getPackageInfo(f.app.packageName, 0).versionName ?: ""
        assertEquals(f.app.getString(R.string.format_version, version), page.text(R.id.tv_version))
    }

    /** The check box keeps the window's screen on, and the choice outlives the page. */
    @Test
    fun screenAlwaysOnKeepsTheWindowOn() {
        // The flags are read from the current activity's window on every call, so the check still
        // applies after the activity is rebuilt.
        fun keptOn() = f.main.get().window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0
        f.tap(more().findViewById<CheckBox>(R.id.cb_screen_always_on))
        assertTrue(keptOn())
        // The activity is torn down and tab 4 opened again; the box must come back checked and the
        // new window kept on, so the choice is held outside the page.
        f.main.pause().stop().destroy()
        f.openTab(4)
        val box = f.find(MoreMainFragment::class.java).requireView().findViewById<CheckBox>(R.id.cb_screen_always_on)
        assertTrue(box.isChecked && keptOn())
        // Unticking the box must clear the flag on the live window straight away.
        f.tap(box)
        assertFalse(keptOn())
    }

    /** The feedback typed reaches the server and the app says it was sent; an empty one is refused. */
    @Test
    fun feedbackIsSentAndAnEmptyOneRefused() {
        val page = more()
        // Each pair is a feedback text and whether it should be sent. The non-empty text must end
        // in the sent toast; the empty one must end with a different dialog replacing the input
        // dialog.
        for ((text, sent) in listOf("請加上美股" to true, "" to false)) {
            f.tap(page.findViewById(R.id.tv_give_us_suggestion))
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<EditText>(R.id.editText).setText(text)
            // The confirm button is found by its label and its having a click listener, searching
            // the dialog's whole view tree.
            f.tap(buttonOf(dialog.window!!.decorView, f.app.getString(R.string.confirm)))
            f.waitFor { if (sent) ShadowToast.getTextOfLatestToast() == f.app.getString(R.string.send_success) else ShadowDialog.getLatestDialog() != dialog }
        }
        // The dialog left after the empty attempt must show the failure message among its texts.
        assertTrue(f.texts(ShadowDialog.getLatestDialog().window!!.decorView).contains(f.app.getString(R.string.suggestionFailMsg)))
    }

    /** The privacy, terms and copyright pages open in the in-app web view. */
    @Test
    fun policiesOpenInTheWebView() {
        val page = more()
        // Each id is paired with the page name its web view must load from the member path.
        for ((id, path) in listOf(R.id.tv_privacy_policy to "privacy", R.id.tv_service_policy to "tos", R.id.tv_copyright_policy to "cr")) {
            f.tap(page.findViewById(id))
            val web = f.find(WebViewFragment::class.java).requireView().findViewById<WebView>(R.id.webview)
            assertEquals("https://www.vendor.example/member/$path.aspx", shadowOf(web).lastLoadedUrl)
            // Going back and settling pops the web view before the next tap, so find never sees
            // two WebViewFragments.
            f.main.get().onBackPressed()
            f.settle()
        }
    }

    /** The vendor's channels and the rating open outside the app; sharing hands on the app's link. */
    @Test
    fun channelsRatingAndSharingLeaveTheApp() {
        val page = more()
        // Each id is paired with a fragment that its VIEW intent's data must contain;
        // nextStartedActivity hands back started intents in order, one per tap.
        for ((id, url) in listOf(R.id.tv_free_teaching_manual to "facebook.com/groups", R.id.tv_ask_more_discount to "line.me",
                R.id.tv_app_rating to "play.google.com/store/apps/details?id=cmoney.com.boringchan", R.id.logo to "www.vendor.example")) {
            f.tap(page.findViewById(id))
            val intent = shadowOf(f.main.get()).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertTrue(intent.dataString!!.contains(url))
        }
        f.tap(page.findViewById(R.id.tv_share_to_friends))
        val share = shadowOf(f.main.get()).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        // The share intent must be a SEND whose text carries a link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("http"))
    }

    /**
     * Depth-first search for the first TextView whose text equals the label and that has a click
     * listener; it returns null when no view in the tree matches.
     */
    private fun buttonOf(v: View, text: String): View? = when {
        v is TextView && v.text.toString() == text && v.hasOnClickListeners() -> v
        v is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { buttonOf(v.getChildAt(it), text) }
        else -> null
    }
}
