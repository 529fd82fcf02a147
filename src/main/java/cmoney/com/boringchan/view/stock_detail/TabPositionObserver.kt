/*
 * Maps a tab position to its radio button id and checks it in the page's tab group. The group's
 * change listener is swapped around the check, so the fragment's handler sees it as set from code;
 * TrialAvailableObserver shares checkWithoutClick.
 */
package cmoney.com.boringchan.view.stock_detail

import android.view.View
import android.widget.RadioGroup

import androidx.lifecycle.Observer

import cmoney.com.boringchan.R

/**
 * Selects the bottom tab at the given position (0 day K, 1 week K, 2 trend, 3 top five, 4 main
 * force, 5 institutional, 6 margin, 7 revenue). The tab is set from code, so it is not logged and
 * spends no trial quota.
 */
class TabPositionObserver(private val fragment: StockDetailMainFragment, private val mainView: View) : Observer<Int> {

    override fun onChanged(position: Int?) {
        // A null or out-of-range position, e.g. 8 or -1, is ignored.
        val radioId = TAB_RADIO_IDS.getOrNull(position ?: return) ?: return
        // The page's own tab group: the K-line child's sub-chart group also has the id radio_group
        // and comes first in the view tree once the children are shown.
        checkWithoutClick(fragment, mainView.findViewById<View>(R.id.day_k_radioButton).parent as RadioGroup, radioId)
    }

    companion object {
        /**
         * The index order must match the positions the observer receives.
         */
        private val TAB_RADIO_IDS = intArrayOf(
            R.id.day_k_radioButton,
            R.id.radio_week_k,
            R.id.radio_trend,
            R.id.radio_topFive,
            R.id.radio_majorBuySell,
            R.id.radio_institutional,
            R.id.radio_coupon,
            R.id.radio_revenue
        )

        /**
         * Checks [radioId] with the fragment's listener for a tab set from code, then puts the
         * click listener back.
         */
        internal fun checkWithoutClick(fragment: StockDetailMainFragment, radioGroup: RadioGroup, radioId: Int) {
            // Swapped before check because RadioGroup.check calls the listener at once; restoring
            // it afterwards sends later taps through the click handler.
            radioGroup.setOnCheckedChangeListener(fragment.radioGroupClickChangeListener(false))
            radioGroup.check(radioId)
            radioGroup.setOnCheckedChangeListener(fragment.radioGroupClickChangeListener(true))
        }
    }
}
