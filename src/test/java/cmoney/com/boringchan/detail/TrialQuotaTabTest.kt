/*
 * Drives the detail page as a non-pro member through the free-trial path. spendQuota taps three
 * pro tabs in turn and, after each tap, waits for the server-side member's trialUsed count to
 * rise. Each test then taps a fourth, locked tab and answers the upsell dialog that appears. Every
 * dialog check goes through upsellButton, which finds a button by its string resource text in
 * whichever dialog Robolectric last showed.
 */
package cmoney.com.boringchan.detail

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import cmoney.com.boringchan.R
import cmoney.com.boringchan.view.group_stocks.new_.FragmentBaseActivity
import cmoney.com.boringchan.view.iab.SubscriptionBillingFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import server.Accounts

/** A non-pro member opens pro-only detail tabs on the daily free-trial quota; with none left the upsell shows instead. */
@RunWith(RobolectricTestRunner::class)
class TrialQuotaTabTest {
    private val f = DetailFixture()

    @Before
    fun setUp() = f.start()

    @After
    fun tearDown() = f.stop()

    /** The page's tab group (the K-line child's sub-chart group has the same id). */
    private fun tabs(page: FragmentBaseActivity) = page.findViewById<RadioButton>(R.id.day_k_radioButton).parent as RadioGroup

    /**
     * Returns null both when no dialog was ever shown and when the latest one is no longer
     * showing. Otherwise a depth-first walk of the window's views returns the first Button whose
     * text equals [text], so a later match is never reached.
     */
    private fun upsellButton(text: String): Button? {
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } ?: return null
        fun find(v: View): Button? = (v as? Button)?.takeIf { it.text == text }
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(dialog.window!!.decorView)
    }

    /** Spends the whole quota on three pro tabs, each of which opens. */
    private fun spendQuota(page: FragmentBaseActivity) {
        listOf(R.id.radio_trend, R.id.radio_topFive, R.id.radio_majorBuySell).forEachIndexed { i, id ->
            f.tap(page.findViewById<RadioButton>(id))
            // The member is shared with the server's threads, so trialUsed is read under the
            // server's member lock. Index 0 waits for a count of 1 and index 2 for a count of 3.
            f.waitFor(30) { synchronized(f.server.members) { f.member.trialUsed } == i + 1 }
            f.settle()
            assertNull("quota left: no upsell", upsellButton(page.getString(R.string.i_want_to_upgrade)))
            assertEquals(id, tabs(page).checkedRadioButtonId)
        }
        // Three taps must use up exactly Accounts.TRIAL_QUOTA, so this fails whenever that
        // constant differs from 3.
        assertEquals(Accounts.TRIAL_QUOTA, f.member.trialUsed)
    }

    @Test
    fun quotaOpensProTabsThenTheUpsellTakesTheUserBackToDayK() {
        val page = f.open("2330", listOf("2330"))
        spendQuota(page)

        f.tap(page.findViewById<RadioButton>(R.id.radio_revenue))
        f.waitFor(30) { upsellButton(page.getString(R.string.i_dont_want_to_upgrade)) != null }
        // Showing the upsell for a locked tab spends nothing: the count stays at the quota.
        assertEquals(Accounts.TRIAL_QUOTA, f.member.trialUsed)
        f.tap(upsellButton(page.getString(R.string.i_dont_want_to_upgrade))!!)
        assertEquals(R.id.day_k_radioButton, tabs(page).checkedRadioButtonId)
    }

    @Test
    fun withNoQuotaLeftUpgradeOpensTheSubscriptionPage() {
        val page = f.open("2330", listOf("2330"))
        spendQuota(page)

        f.tap(page.findViewById<RadioButton>(R.id.radio_week_k))
        f.waitFor(30) { upsellButton(page.getString(R.string.i_want_to_upgrade)) != null }
        f.tap(upsellButton(page.getString(R.string.i_want_to_upgrade))!!)
        // Fragments can sit inside child managers, so every level is flattened before the billing
        // page is looked for.
        fun all(list: List<Fragment>): List<Fragment> = list + list.flatMap { all(it.childFragmentManager.fragments) }
        assertTrue(all(page.supportFragmentManager.fragments).any { it is SubscriptionBillingFragment && it.isAdded })
        assertEquals("no quota left: the locked tab is left", R.id.day_k_radioButton, tabs(page).checkedRadioButtonId)
    }
}
