package cmoney.com.boringchan.view.monitor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import cmoney.com.boringchan.R
import cmoney.com.boringchan.extension.startWithoutTabs
import cmoney.com.boringchan.view.BaseFragment
import cmoney.com.boringchan.view.custom.Navigation
import cmoney.com.boringchan.view.monitor.notification.NotificationMainFragment
import cmoney.com.boringchan.viewModel.MonitorMainViewModel

import com.google.android.material.tabs.TabLayout

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import me.yokeyword.fragmentation.SupportFragment

/**
 * Hosts two tab pages in one container and switches between them by showing one and hiding the
 * other, so neither page is recreated on a tab change.
 */
class MonitorMainFragment : BaseFragment() {

    private lateinit var viewModel: MonitorMainViewModel
    private val disposable = CompositeDisposable()

    /**
     * Slot 0 holds the monitor tab and slot 1 the cloud monitor tab; the indexes match the tab
     * positions used in onTabSelected.
     */
    private val mFragments = arrayOfNulls<SupportFragment>(2)

    companion object {
        fun newInstance(): MonitorMainFragment {
            return MonitorMainFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_monitor_main, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(MonitorMainViewModel::class.java);
        // A child fragment that already exists means the fragment manager restored the pages;
        // loading them again would add duplicate pages over the restored ones.
        val firstFragment: MonitorTabFragment? = findChildFragment(MonitorTabFragment::class.java)
        if (firstFragment == null) {
            // Init
            mFragments[0] = MonitorTabFragment.newInstance()
            mFragments[1] = CloudMonitorTabFragment.newInstance() as SupportFragment
            // The 0 passed here makes the first page the one shown; the second is added hidden.
            loadMultipleRootFragment(
                R.id.fragmentContent, 0,
                mFragments[0],
                mFragments[1]
            )
        } else {
            // Re Init: reuse the child fragments that already exist
            mFragments[0] = firstFragment
            // If this lookup finds nothing, slot 1 stays null and selecting tab 1 passes null to
            // showHideFragment.
            mFragments[1] = findChildFragment(CloudMonitorTabFragment::class.java)
        }

        // Both steps call requireView(), so they must run after onCreateView has returned a view.
        bindData()
        setListeners()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // 每次顯示時重新計算（讀過通知回來，徽章要跟著清掉）
        viewModel.loadUnreadCount()
    }

    private fun bindData() {
        val disposable = viewModel
            .unreadNotificationCount
            .subscribe { numberText ->
                requireView().findViewById<TextView>(R.id.unread_count_textView).text = numberText
                // A null or empty count hides the badge instead of showing an empty label.
                if (numberText.isNullOrEmpty()) {
                    requireView().findViewById<TextView>(R.id.unread_count_textView).visibility = View.GONE
                } else {
                    requireView().findViewById<TextView>(R.id.unread_count_textView).visibility = View.VISIBLE
                }
            }
        // Added to the fragment-wide container so onDestroyView can end the subscription before
        // the view it writes to is gone.
        disposable.addTo(this@MonitorMainFragment.disposable)
    }

    private fun setListeners() {
        requireView().findViewById<Navigation>(R.id.navigation)
            .leftButtonClickListener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                startWithoutTabs(
                    NotificationMainFragment.newInstance(Bundle()) as SupportFragment
                )
            }
        }

        val addButtonClickListener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                startWithoutTabs(
                    ChooseMonitorFragment.newInstance() as SupportFragment
                )
            }
        }
        requireView().findViewById<Navigation>(R.id.navigation).rightButtonClickListener = addButtonClickListener

        requireView().findViewById<TabLayout>(R.id.tabLayout_monitorMain).addOnTabSelectedListener(object: TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
                println()
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                println()
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                println()
                // A null tab or a position other than 0 or 1 matches no branch and leaves the
                // shown page as it is.
                when(tab?.position) {
                    0 -> this@MonitorMainFragment.showHideFragment(this@MonitorMainFragment.mFragments[0])
                    1 -> this@MonitorMainFragment.showHideFragment(this@MonitorMainFragment.mFragments[1])
                }
            }
        })
    }

    override fun onDestroyView() {
        // clear() rather than dispose() keeps the container usable, so a later onActivityCreated
        // on the same instance can add new subscriptions.
        disposable.clear()
        super.onDestroyView()
    }
}
