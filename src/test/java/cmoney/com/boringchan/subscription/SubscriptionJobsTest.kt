/*
 * Drives the subscription page that the More tab's auth line opens, with the fixture's server and
 * the store's purchase set by the test. Each test opens the main screen through MainFixture and
 * may first mark the monthly subscription as bought with boughtOnStore. It then taps upgrade or
 * recovery and waits for one of two outcomes. Either the member turns paid and the page swaps its
 * enable group for its disable group, or the unpaid dialog appears. The last test reads the auth
 * map kept in shared preferences over repeated opens of the main screen, and follows the member's
 * entry from TRIAL to NEW_PAID and then to PAID.
 */
package cmoney.com.boringchan.subscription

import android.content.Intent
import android.liqi.com.library.cmoney.client.model.UserAuthState
import android.liqi.com.library.cmoney.client.service.UserService
import android.view.View
import android.widget.TextView
import cmoney.com.boringchan.R
import cmoney.com.boringchan.utility.SharedPreferenceManager
import cmoney.com.boringchan.view.MainFragment
import cmoney.com.boringchan.view.iab.SubscriptionBillingFragment
import cmoney.com.boringchan.view.more.MoreMainFragment
import cmoney.com.boringchan.viewModel.PurchasingViewModel
import com.android.billingclient.api.BillingClient
import com.android.vending.billing.StandInPlayStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The subscription page from the More tab, with MainActivity's billing plumbing and the auth user property. */
@RunWith(RobolectricTestRunner::class)
class SubscriptionJobsTest {
    private val f = MainFixture()
    /**
     * The monthly subscription's product id, which is also the id the purchase is set under on the
     * store.
     */
    private val month = PurchasingViewModel.MONTH_SUBSCRIPTION.id
    /**
     * The exact text that the failing upgrade and the failing recovery must show, and its last
     * line is the recovery button's label.
     */
    private val unpaidMessage = "購買未成功，如確認已購買請點選下方\n買完沒增加權限"

    @Before
    fun setUp() = f.start()

    @After
    fun tearDown() = f.stop()

    /** The store account has bought the monthly subscription: the test's own call, as nothing is charged here. */
    private fun boughtOnStore() = StandInPlayStore.setPurchase(f.app, month, BillingClient.SkuType.SUBS)

    /** The More tab's auth line opens the subscription page over the tabs. */
    private fun subscriptionPage(): SubscriptionBillingFragment {
        f.open()
        // Changes tab through MainFragment's static changTab and then settles, so the More
        // fragment is added before find looks it up.
        MainFragment.changTab(MainFragment.Tab.MORE)
        f.picks.settle()
        f.picks.tap(f.picks.view(f.find(MoreMainFragment::class.java), "tv_auth_description"))
        return f.find(SubscriptionBillingFragment::class.java).also {
            // Every test starts from an unpaid page, with the upgrade group and the recovery
            // button both visible.
            assertTrue(it.shows("upgrade_enable_group") && it.shows("recovery_button"))
        }
    }

    private fun SubscriptionBillingFragment.shows(name: String) = f.picks.view<View>(this, name).visibility == View.VISIBLE
    private fun SubscriptionBillingFragment.tap(name: String) = f.picks.tap(f.picks.view(this, name))
    /**
     * A map from guid to auth type, saved under this key and stored as text, so the tests look for
     * the member's quoted entry inside it.
     */
    private fun userType() = SharedPreferenceManager.instance.getSharedPreferencesValue("User_Auth_HashMap_Key", "")

    @Test
    fun `a member upgrades through the store, the server verifies the receipt and the page turns paid`() {
        val page = subscriptionPage()
        page.tap("contact_button")
        // The contact button starts a VIEW intent, which Robolectric records instead of launching,
        // and the test checks its action and host.
        val line = shadowOf(f.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, line.action)
        assertEquals("line.me", line.data!!.host)

        boughtOnStore()
        page.tap("upgrade_button")
        f.picks.waitFor { f.member.isPaid && page.shows("upgrade_disable_group") }
        // Once the member is paid, the recovery button is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, f.picks.view<View>(page, "recovery_button").visibility)
        assertTrue(f.dialogMessage()!!.startsWith("["))
    }

    @Test
    fun `with the store unpaid the upgrade fails, grants nothing and points to recovery`() {
        val page = subscriptionPage()
        page.tap("upgrade_button")
        f.picks.waitFor { f.dialogMessage() == unpaidMessage }
        assertFalse(f.member.isPaid)
        assertTrue(page.shows("upgrade_enable_group"))
    }

    @Test
    fun `restoring a purchase made earlier grants it and MainActivity's billing plumbing refreshes the auth`() {
        boughtOnStore()
        val page = subscriptionPage()
        page.tap("recovery_button")
        // Recovery first asks for confirmation, and only the confirm button goes on to the
        // restore.
        f.picks.tap(f.dialogButton(f.app.getString(R.string.confirm)))
        f.picks.waitFor { f.member.isPaid && page.shows("upgrade_disable_group") }
    }

    @Test
    fun `recovery grants nothing when cancelled or when the store holds no purchase`() {
        val page = subscriptionPage()
        page.tap("recovery_button")
        f.picks.tap(f.dialogButton(f.app.getString(R.string.cancel)))
        assertTrue(f.dialog() == null)

        page.tap("recovery_button")
        f.picks.tap(f.dialogButton(f.app.getString(R.string.confirm)))
        // With no purchase on the store, the confirmed restore ends in the same unpaid message as
        // a failed upgrade.
        f.picks.waitFor { f.dialogMessage() == unpaidMessage }
        assertFalse(f.member.isPaid)
        assertTrue(page.shows("recovery_button"))
        assertTrue("the message names the button", unpaidMessage.endsWith(f.picks.view<TextView>(page, "recovery_button").text.toString()))
    }

    @Test
    fun `the auth user property is free on the first main screen, newly paid after buying, then paid`() {
        f.open()
        val guid = f.member.guid
        // The first open records the member as TRIAL before anything is bought.
        assertTrue(userType().contains("\"$guid\":\"TRIAL\""))
        f.close()
        boughtOnStore()
        subscriptionPage().tap("upgrade_button")
        // The test waits on UserService's auth state, not on the page, and the saved type is
        // checked only after the main screen is closed and opened again.
        f.picks.waitFor { UserService.instance.authState == UserAuthState.APP_PAID }
        f.close()
        f.open()
        // The first open after paying records NEW_PAID, and the open after that records PAID.
        assertTrue(userType().contains("\"$guid\":\"NEW_PAID\""))
        f.close()
        f.open()
        assertTrue(userType().contains("\"$guid\":\"PAID\""))
    }
}
