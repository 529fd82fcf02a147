/*
 * Hosts two notification tabs, monitor and cloud, under one Navigation bar and coordinates them
 * with an activity-scoped MonitorNotificationViewModel. onActivityCreated runs the setup in order:
 * load data, create or recover the child tabs, then wire views, listeners and data bindings, so
 * the array and viewModel are set before any callback reads them. The right button opens the
 * delete page for whichever tab is visible. A cloud delete is started for result, and its returned
 * list refreshes the cloud tab and reloads the data. Visibility changes are pushed to the view
 * model's relay.
 */
package cmoney.com.boringchan.view.monitor.notification

import android.app.Activity.RESULT_OK
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cmoney.com.boringchan.R
import cmoney.com.boringchan.model.CheckableCloudMonitorNotification
import cmoney.com.boringchan.service.AnalyticService
import cmoney.com.boringchan.service.NotificationService
import cmoney.com.boringchan.utils.Enums
import cmoney.com.boringchan.view.BaseFragment
import cmoney.com.boringchan.view.custom.Navigation
import cmoney.com.boringchan.viewModel.MonitorNotificationViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import me.yokeyword.fragmentation.SupportFragment

class NotificationMainFragment : BaseFragment() {
    private lateinit var viewModel: MonitorNotificationViewModel
    /**
     * Tab fragments indexed by the SUBPAGE constants. It is filled in onActivityCreated, and the
     * right-button listener reads index 0 with !!, so it must be set before any click.
     */
    private val mFragments = arrayOfNulls<SupportFragment>(2)
    /**
     * Holds the Rx subscriptions made in bindData. It is cleared in onDestroyView so the loading
     * subscription ends with the view.
     */
    private val disposable = CompositeDisposable()

    companion object {
        const val SUBPAGE_INDEX_MONITOR_NOTIFY = 0
        const val SUBPAGE_INDEX_MONITOR_CLOUD_NOTIFY = 1

        fun newInstance(
                bundle: Bundle
        ): NotificationMainFragment {
            return NotificationMainFragment().apply {
                arguments = bundle
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_notification_main, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to the activity, so the same instance is shared with other fragments of that
        // activity. Each creation reloads with the loading indicator and saves the latest read
        // time.
        viewModel = ViewModelProvider(requireActivity()).get(MonitorNotificationViewModel::class.java).apply {
            this.loadData(isNeedLoading = true)
            NotificationService.getInstance().saveLatestReadRecordTime()
        }

        //recover fragment
        val recoverFragment = findChildFragment(NotificationTabMonitorFragment::class.java)
        // A child found by class means both tabs were already restored, so they are reused rather
        // than loaded again as roots. Otherwise both are created and index 0 is shown first.
        if(recoverFragment == null) {
            mFragments[SUBPAGE_INDEX_MONITOR_NOTIFY] = NotificationTabMonitorFragment.newInstance()
            mFragments[SUBPAGE_INDEX_MONITOR_CLOUD_NOTIFY] = NotificationTabCloudFragment.newInstance()

            loadMultipleRootFragment(R.id.container, SUBPAGE_INDEX_MONITOR_NOTIFY,
                    mFragments[SUBPAGE_INDEX_MONITOR_NOTIFY],
                    mFragments[SUBPAGE_INDEX_MONITOR_CLOUD_NOTIFY])
        } else {
            mFragments[SUBPAGE_INDEX_MONITOR_NOTIFY] = recoverFragment
            // Looked up by class, so this slot holds null if the cloud tab was not restored.
            mFragments[SUBPAGE_INDEX_MONITOR_CLOUD_NOTIFY] = getNotificationTabCloudFragment()
        }

        setViews()
        setListeners()
        bindData()
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)

        // newInstance always sets arguments. Only the CloudMonitorNotification shortcut switches
        // to tab 1; any other value leaves the default tab 0.
        if (requireArguments().containsKey("BundleKey:ShortCut")) {
            when (requireArguments().getSerializable("BundleKey:ShortCut") as Enums.ShortCutDestination) {
                Enums.ShortCutDestination.CloudMonitorNotification -> {
                    requireView().findViewById<Navigation>(R.id.navigation).setTabPosition(SUBPAGE_INDEX_MONITOR_CLOUD_NOTIFY)
                }
                else -> {

                }
            }
        }
    }

    override fun onDestroyView() {
        // Cleared before super so no loading callback reaches a view that is being torn down.
        this.disposable.clear()
        super.onDestroyView()
    }

    private fun setViews() {
        requireView().findViewById<RecyclerView>(R.id.notification_recyclerView).apply {
            layoutManager = LinearLayoutManager(requireContext())
        }

        requireView().findViewById<Navigation>(R.id.navigation).setTabLayoutTitle(
                listOf(
                        getString(R.string.monitor_notification),
                        getString(R.string.cloud_notification)
                )
        )
    }

    private fun setListeners() {
        requireView().findViewById<Navigation>(R.id.navigation).leftButtonClickListener = View.OnClickListener {
            activity?.onBackPressed()
        }
        requireView().findViewById<Navigation>(R.id.navigation).rightButtonClickListener = View.OnClickListener {
            val cloudFragment = this.getNotificationTabCloudFragment()
            // The monitor tab is checked first. If neither tab is visible, the click does nothing.
            val isMonitorNotifyVisible = mFragments[SUBPAGE_INDEX_MONITOR_NOTIFY]!!.isSupportVisible
            when {
                isMonitorNotifyVisible -> {
                    start(NotificationDeleteFragment.newInstance())
                }
                cloudFragment?.isSupportVisible == true -> {
                    // Passes the cloud tab's current list. Request code 9003 is what
                    // onFragmentResult matches on.
                    startForResult(
                            CloudMonitorNotificationDeleteFragment.newInstance(cloudFragment.getNotifications()),
                            9003
                    )
                }
            }
        }
        requireView().findViewById<Navigation>(R.id.navigation).rightText2ClickListener = View.OnClickListener {
            this.viewModel.confirmDeleteAll()
        }
        // Each position logs its analytic entry, then shows that tab's fragment and hides the
        // other.
        requireView().findViewById<Navigation>(R.id.navigation).tabSelectedListener = { position ->
            //切换tab
            when (position) {
                //監控通知
                SUBPAGE_INDEX_MONITOR_NOTIFY -> {
                    AnalyticService.enterMonitorNotifyEditor(AnalyticService.MonitorNotifyEditorPort.MONITOR_NOTIFY)
                    this.showHideFragment(mFragments[SUBPAGE_INDEX_MONITOR_NOTIFY])
                }
                //雲端推播
                SUBPAGE_INDEX_MONITOR_CLOUD_NOTIFY -> {
                    AnalyticService.enterMonitorNotifyEditor(AnalyticService.MonitorNotifyEditorPort.CLOUD_MONITOR_NOTIFY)
                    this.showHideFragment(mFragments[SUBPAGE_INDEX_MONITOR_CLOUD_NOTIFY])
                }
            }
        }
    }

    private fun bindData() {
        //for loading view
        this.viewModel.isLoading
                .distinctUntilChanged()
                .subscribe {
                    if(it) {
                        startLoading()
                    } else {
                        stopLoading()
                    }
                }
                .addTo(disposable)

        //for data update
        this.viewModel.liveDataCloudMonitorNotifications.observe(viewLifecycleOwner, Observer {
            it?.let { notifications ->
                getNotificationTabCloudFragment()?.updateNotifications(notifications)
            }
        })
    }

    /**
     * Searched among child fragments each time instead of read from mFragments, so it returns null
     * when the tab is not attached.
     */
    private fun getNotificationTabCloudFragment(): NotificationTabCloudFragment? {
        return findChildFragment(NotificationTabCloudFragment::class.java)
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // Only RESULT_OK for request 9003 is handled. For example, a delete page returning three
        // checkable items updates the tab with those three plain notifications at once, then
        // reloads from the view model.
        when (resultCode) {
            RESULT_OK -> when (requestCode) {
                9003 -> {
                    data?.let {
                        // Expects an ArrayList of CheckableCloudMonitorNotification under this
                        // key. The reload only happens when the cloud tab is found.
                        val result = data.getSerializable("BundleKey:CheckableCloudMonitorNotifications") as ArrayList<CheckableCloudMonitorNotification>
                        //cloud tab
                        getNotificationTabCloudFragment()?.let {
                            it.updateNotifications(result.map {
                                it.cloudMonitorNotification
                            }.toCollection(ArrayList()))
                            viewModel.loadData(isNeedLoading = true)
                        }
                    }
                }
            }
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Lets the view model know whether this page is on screen. onSupportInvisible sends false.
        this.viewModel.relayIsVisible.accept(true)
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        this.viewModel.relayIsVisible.accept(false)
    }
}
