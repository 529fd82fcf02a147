/*
 * Reacts to a trial-availability flag by showing a non-cancelable upgrade dialog when the flag is
 * false and a tab other than day K is checked. Both buttons move the page back to day K through
 * TabPositionObserver.checkWithoutClick, so the switch is not counted as a tap. The upgrade button
 * also logs the event and opens the subscription page.
 */
package cmoney.com.boringchan.view.stock_detail

import android.view.View
import android.widget.RadioGroup

import androidx.lifecycle.Observer

import cmoney.com.boringchan.R
import cmoney.com.boringchan.service.billing.IAPHelper
import cmoney.com.boringchan.utility.MessageDialog
import cmoney.com.boringchan.viewModel.TrialQuotaViewModel

import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * When the trial quota is used up on a paid tab, asks the user to upgrade: upgrading opens the
 * subscription page, and either way the page goes back to the free day K tab.
 */
class TrialAvailableObserver(private val fragment: StockDetailMainFragment, private val view: View) : Observer<Boolean> {

    override fun onChanged(isAvailable: Boolean?) {
        // The page's own tab group, not the K-line child's sub-chart group of the same id
        val radioGroup = view.findViewById<View>(R.id.day_k_radioButton).parent as RadioGroup
        // Null or true returns at once, and so does false while day K is already checked, so no
        // dialog appears on the free tab.
        if (isAvailable != false || radioGroup.checkedRadioButtonId == R.id.day_k_radioButton) return

        val dialog = MessageDialog(fragment.requireContext())
            .setTitle(fragment.getString(R.string.pro_user_only_title))
            .setMessage(fragment.getString(R.string.pro_user_only_content))
        dialog.addButton(fragment.getString(R.string.i_dont_want_to_upgrade), MessageDialog.ButtonStyle.CANCEL) {
            TabPositionObserver.checkWithoutClick(fragment, radioGroup, R.id.day_k_radioButton)
        }
        dialog.addButton(fragment.getString(R.string.i_want_to_upgrade), MessageDialog.ButtonStyle.DEFAULT) {
            // Logs the paid tab whose tap used up the quota.
            fragment.getViewModel<TrialQuotaViewModel>().analyticServiceLogOpenIAP()
            // Day K is checked before the subscription page opens, so the paid tab is left even if
            // the user does not subscribe.
            TabPositionObserver.checkWithoutClick(fragment, radioGroup, R.id.day_k_radioButton)
            IAPHelper.showSubscriptionPage(fragment)
        }
        dialog.cancelable = false
        dialog.create().show()
    }
}
