/*
 * Shows the user's monitors in a list and turns taps on them into editing, deleting, activation or
 * subscription prompts. When the activity is created, setView attaches the adapter. bindData then
 * drives the adapter and layout from the user profile stream and the view model's monitor, loading
 * and activation streams. setListeners wires the empty-state click, swipe refresh and the
 * adapter's own event streams back into the view model or dialogs. Every subscription goes into
 * one CompositeDisposable that is cleared with the view, because the handlers call requireView and
 * requireContext.
 */
package cmoney.com.boringchan.view.monitor

import android.graphics.Typeface
import android.liqi.com.library.cmoney.client.service.UserService
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cmoney.com.boringchan.R
import cmoney.com.boringchan.extension.isPro
import cmoney.com.boringchan.extension.startWithoutTabs
import cmoney.com.boringchan.service.AnalyticService
import cmoney.com.boringchan.service.billing.IAPHelper
import cmoney.com.boringchan.utility.MessageDialog
import cmoney.com.boringchan.utils.sdpToPx
import cmoney.com.boringchan.utils.sspToDp
import cmoney.com.boringchan.view.BaseFragment
import cmoney.com.boringchan.viewModel.MonitorTabViewModel

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import java.util.concurrent.TimeUnit

import org.koin.androidx.viewmodel.ext.android.viewModel

class MonitorTabFragment : BaseFragment() {
    companion object {
        fun newInstance(): MonitorTabFragment {
            return MonitorTabFragment()
        }
    }

    private val viewModel: MonitorTabViewModel by viewModel()

    /**
     * Created once per fragment instance, so it outlives a destroyed view and is attached again to
     * the new RecyclerView by setView.
     */
    private val adapter = MonitorMainAdapter()

    private val disposable = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_monitor_tab, container, false)
    }

    override fun onDestroyView() {
        // clear rather than dispose, because a disposed CompositeDisposable would at once dispose
        // anything added later, and onActivityCreated adds new subscriptions when the view is
        // recreated.
        disposable.clear()
        super.onDestroyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setView()
        bindData()
        setListeners()
    }

    private fun setView () {
        with(requireView().findViewById<RecyclerView>(R.id.monitor_recyclerView)) {
            // Tells the RecyclerView that changes to the adapter's contents do not change the
            // RecyclerView's own size.
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

            adapter = this@MonitorTabFragment.adapter
        }
    }

    private fun bindData() {
        // A profile whose auth state is not pro sets the adapter's lock flag; a pro profile clears
        // it.
        UserService.instance.userSubject
            .subscribe { profile ->
                adapter.isLock = !profile.authState.isPro()
            }
            .addTo(disposable)

        viewModel.subjectMonitor
            .subscribe { monitors ->
                if (monitors.isNullOrEmpty()) {
                    requireView().findViewById<LinearLayout>(R.id.empty_monitored_layout).visibility = View.VISIBLE
                    requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout).visibility = View.GONE
                } else {
                    requireView().findViewById<LinearLayout>(R.id.empty_monitored_layout).visibility = View.GONE
                    requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout).visibility = View.VISIBLE
                }

                // The whole list is replaced, even when it is null, and every row is rebound.
                adapter.data = monitors
                adapter.notifyDataSetChanged()
            }
            .addTo(disposable)

        viewModel.relayIsLoading
            .subscribe { isLoading ->
                requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = isLoading
            }
            .addTo(disposable)

        viewModel.activeResult
            .subscribe { result ->
                result?.let {
                    when (result) {
                        MonitorTabViewModel.ActiveResult.Activated -> {
                            Toast.makeText(requireContext(), R.string.monitor_activated, Toast.LENGTH_SHORT).show()
                        }
                        MonitorTabViewModel.ActiveResult.Deactivated -> {
                            Toast.makeText(requireContext(), R.string.monitor_deactivated, Toast.LENGTH_SHORT).show()
                        }
                        MonitorTabViewModel.ActiveResult.Fail -> {
                            Toast.makeText(requireContext(), R.string.monitor_activate_fail, Toast.LENGTH_SHORT).show()
                        }
                        MonitorTabViewModel.ActiveResult.Trial_Limit -> {
                            showUpdateDialog()
                        }
                    }
                }
            }
            .addTo(disposable)
    }

    private fun showUpdateDialog() {
        MessageDialog(requireContext())
            .setMessage(getString(R.string.trial_msg_monitor))
            .apply { addButton(getString(R.string.i_know), MessageDialog.ButtonStyle.CANCEL) {} }
            .apply { addButton(getString(R.string.check_update_project), MessageDialog.ButtonStyle.DEFAULT) {
                // Logs that the purchase page was opened from the monitor settings page, before
                // opening it.
                AnalyticService.logOpenIAP(AnalyticService.OpenIAPFrom.MonitorSettingsPage)
                IAPHelper.showSubscriptionPage(this@MonitorTabFragment)
            } }
            .create().show()
    }

    private fun setListeners() {
        requireView().findViewById<LinearLayout>(R.id.empty_monitored_layout).setOnClickListener {
            startWithoutTabs(ChooseMonitorFragment.newInstance())
        }
        // Only asks the view model to reload. The spinner is turned off through relayIsLoading.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            viewModel.refresh()
        }

        adapter.clickedMonitorAndIsLock
            .subscribe { pair ->
                val targetMonitor = pair.first
                val isLockItem = pair.second

                // Menu with modify, delete and back buttons. Delete does not delete at once: it
                // opens a second dialog, and only its confirm button calls deleteMonitor with the
                // same monitor.
                MessageDialog(requireContext())
                    .apply { addButton(getString(R.string.modify), MessageDialog.ButtonStyle.DEFAULT) {
                        startWithoutTabs(MonitorEditorFragment.newInstance(targetMonitor.commKey, targetMonitor.conditionId, targetMonitor.strategyId))
                    } }
                    .apply { addButton(getString(R.string.delete), MessageDialog.ButtonStyle.CANCEL) {
                        MessageDialog(requireContext())
                            .setTitle(null)
                            .setMessage(getString(R.string.accept_delete))
                            .apply {
                                // Restyles the confirmation text: scaled text size, grey colour,
                                // bold type, and a minimum height taken from a scaled dimension.
                                with(dialogView.findViewById<TextView>(R.id.textViewMessage)) {
                                    textSize = sspToDp(context, R.dimen._19ssp)
                                    setTextColor(ContextCompat.getColor(context, R.color.grey_505050))
                                    setTypeface(typeface, Typeface.BOLD)
                                    minHeight = sdpToPx(context, R.dimen._120sdp).toInt()
                                }

                            }
                            .apply { addButton(getString(R.string.cancel), MessageDialog.ButtonStyle.CANCEL) }
                            .apply { addButton(getString(R.string.confirm), MessageDialog.ButtonStyle.DEFAULT) {
                                viewModel.deleteMonitor(targetMonitor)
                            } }
                            .create()
                            .show()
                    } }
                    .apply { addButton(getString(R.string.back), MessageDialog.ButtonStyle.CANCEL) }
                    .apply { setStyleAsButtonMenu() }
                    .create().show()
            }
            .addTo(disposable)

        adapter.activeMonitor
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe { monitor ->
                viewModel.activeMonitor(monitor)
            }
            .addTo(disposable)

        adapter.iapEvent
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                MessageDialog(requireContext())
                    .setMessage(getString(R.string.trial_lock_monitor))
                    .apply { addButton(getString(R.string.i_know), MessageDialog.ButtonStyle.CANCEL) {} }
                    .apply { addButton(getString(R.string.check_update_project), MessageDialog.ButtonStyle.DEFAULT) {
                        IAPHelper.showSubscriptionPage(this@MonitorTabFragment)
                    } }
                    .create().show()
            }
            .addTo(disposable)
    }
}
