/*
 * Checks the onboarding shown when MainActivity opens: the tutorial that runs once, and the image
 * announcement driven by Firebase Remote Config values. setUp starts MainFixture once per test;
 * each test then opens and closes the activity itself, and closing is what saves the local config.
 * Announcement values are published and activated before f.open, because the activity reads them
 * when it opens. tearDown clears those values, since Remote Config is shared across the whole
 * process.
 */
package cmoney.com.boringchan.onboarding

import android.content.Intent
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import cmoney.com.boringchan.service.BoringChanConfig
import cmoney.com.boringchan.subscription.MainFixture
import cmoney.com.boringchan.view.WebViewFragment
import cmoney.com.boringchan.view.announcement.ImageAnnouncementFragment
import cmoney.com.boringchan.view.other.TutorialFragment
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URLEncoder

/** The first-run tutorial, with the local config saved on pause, and the image announcement. */
@RunWith(RobolectricTestRunner::class)
class OnboardingJobsTest {
    private val f = MainFixture()
    /**
     * The link every announcement carries, checked when the browser or the in-app web view opens
     * it.
     */
    private val target = "https://promo.example/sale"

    @Before
    fun setUp() = f.start()

    @After
    fun tearDown() {
        f.stop()
        // Publishing an empty map and then resetting clears this test's announcement settings
        // before the next test reads Remote Config.
        FirebaseRemoteConfig.getInstance().publish(emptyMap())
        FirebaseRemoteConfig.getInstance().reset()
    }

    /** Values published in Remote Config's console, fetched and activated. */
    private fun remote(vararg values: Pair<String, String>) {
        FirebaseRemoteConfig.getInstance().publish(values.toMap())
        // Activating right away makes the values live before the next f.open.
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
    }

    /**
     * The image URL points at the fixture's server so the image can load; the default openType 1
     * is the one the tests pair with the outside browser, and 0 with the in-app web view.
     */
    private fun announcement(watch: String, image: String = "promo/1.png", openType: String = "1") = remote(
        "notificationV2watchOnce" to watch, "notificationV2Image" to f.server.baseUrl + image, "notificationV2Url" to target,
        "notificationV2buttonName" to "算了,去看看", "notificationV2openType" to openType)

    private fun announced() = f.all(ImageAnnouncementFragment::class.java).isNotEmpty()

    @Test
    fun `the first main screen pages through the tutorial once and the next start shows none`() {
        f.open()
        val tutorial = f.find(TutorialFragment::class.java)
        // The pager has three pages; moving to the last, index 2, and then tapping skip must
        // remove the tutorial.
        val pager = f.picks.view<ViewPager>(tutorial, "tutorial_viewPager")
        assertEquals(3, pager.adapter!!.count)
        pager.currentItem = 2
        f.picks.tap(f.picks.view(tutorial, "skip_imageButton"))
        assertTrue(f.all(TutorialFragment::class.java).isEmpty())

        f.close()
        // Closing the activity saves the config, so reading a fresh BoringChanConfig shows the
        // watched flag reached storage before the second open.
        assertTrue(BoringChanConfig().read().hasWatchedTutorialMain)
        f.open()
        assertTrue(f.all(TutorialFragment::class.java).isEmpty())
    }

    @Test
    fun `the image announcement shows on the main screen and its button opens the link in the browser`() {
        // With watch 2 the announcement shows on this first open.
        announcement(watch = "2")
        f.open()
        val dialog = f.find(ImageAnnouncementFragment::class.java)
        // The configured button name is split at its comma: the part after it labels confirm and
        // the part before it labels cancel.
        assertEquals("去看看", f.picks.view<TextView>(dialog, "btn_confirm").text.toString())
        assertEquals("算了", f.picks.view<TextView>(dialog, "btn_cancel").text.toString())
        f.picks.tap(f.picks.view(dialog, "btn_confirm"))

        // The browser intent is taken from the application, and the dialog must have closed once
        // its button was used.
        val opened = shadowOf(f.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(target, opened.dataString)
        assertTrue(!announced())
    }

    @Test
    fun `an in-app announcement link opens the web page signed in with the server's access token`() {
        announcement(watch = "2", openType = "0")
        f.open()
        f.picks.tap(f.picks.view(f.find(ImageAnnouncementFragment::class.java), "iv_announcement"))
        f.picks.waitFor { f.all(WebViewFragment::class.java).isNotEmpty() }
        val url = f.find(WebViewFragment::class.java).requireArguments().getString("url")!!
        // The URL must carry an access token built from the member's guid, and must end with the
        // target, URL-encoded, as the redirect parameter.
        assertTrue(url, url.contains("accesstoken=at-${f.member.guid}-") && url.endsWith("&redirect=" + URLEncoder.encode(target, "UTF-8")))
    }

    @Test
    fun `the watch rule shows it never when closed, once a day, or again only when the image changes`() {
        // Before any announcement values are published, opening shows none.
        f.open()
        assertTrue(!announced())
        f.close()

        // With watch 1, cancelling the announcement keeps it away on the next open.
        announcement(watch = "1")
        f.open()
        f.picks.tap(f.picks.view(f.find(ImageAnnouncementFragment::class.java), "btn_cancel"))
        f.close()
        f.open()
        assertTrue(!announced())
        f.close()

        // With watch 3 and the same image already seen, nothing shows; switching to a new image
        // shows it again.
        announcement(watch = "3")
        f.open()
        assertTrue(!announced())
        f.close()
        announcement(watch = "3", image = "promo/2.png")
        f.open()
        assertTrue(announced())
    }
}
