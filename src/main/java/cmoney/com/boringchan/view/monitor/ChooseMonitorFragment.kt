/*
 * Entry screen for choosing stocks to monitor: the navigation's left button pops it, the search
 * area opens ChooseMonitorFromSearchFragment and the group button opens
 * ChooseMonitorFromGroupStocksFragment. The layout is inflated in onCreateView, and the listeners
 * are wired only afterwards, in onActivityCreated.
 */
package cmoney.com.boringchan.view.monitor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import cmoney.com.boringchan.R
import cmoney.com.boringchan.view.BaseFragment
import cmoney.com.boringchan.view.custom.Navigation
import me.yokeyword.fragmentation.ISupportFragment

class ChooseMonitorFragment : BaseFragment() {

    companion object {
        fun newInstance() = ChooseMonitorFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_choose_monitor, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Runs after onCreateView has returned the layout, so requireView() inside setListeners
        // finds the inflated views instead of throwing.
        setListeners()

    }

    private fun setListeners() {
        requireView().findViewById<Navigation>(R.id.navigation).leftButtonClickListener = View.OnClickListener {
            pop()
        }
        requireView().findViewById<ConstraintLayout>(R.id.search_layout).setOnClickListener {
            start(ChooseMonitorFromSearchFragment.newInstance() as ISupportFragment)
        }
        requireView().findViewById<Button>(R.id.search_from_group_button).setOnClickListener {
            start(ChooseMonitorFromGroupStocksFragment.newInstance() as ISupportFragment)
        }
    }
}
