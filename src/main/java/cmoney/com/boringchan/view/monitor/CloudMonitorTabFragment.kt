/*
 * Shows the list of app notices from CloudMonitorTabViewModel and lets the user switch each one on
 * or off. onActivityCreated gets the view model and then runs setView, bindData and setListener in
 * that order, since the later steps use the adapter set up in setView and the model fetched just
 * before. Item taps go from the adapter's subject, throttled, to the model's active method, and
 * pull-to-refresh calls refresh. The model's relays drive the list, both loading indicators and
 * toasts. Every subscription shares one CompositeDisposable that is cleared when the view is
 * destroyed.
 */
package cmoney.com.boringchan.view.monitor

import android.liqi.com.library.cmoney.client.service.UserService
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cmoney.com.boringchan.R
import cmoney.com.boringchan.extension.isPro
import cmoney.com.boringchan.service.AnalyticService
import cmoney.com.boringchan.service.billing.IAPHelper
import cmoney.com.boringchan.view.BaseFragment

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.cloud_monitor_tab_fragment.view.*

import me.yokeyword.fragmentation.SupportFragment

class CloudMonitorTabFragment : BaseFragment() {
    companion object {
        fun newInstance() = CloudMonitorTabFragment()
    }

    // region variable

    private lateinit var viewModel: CloudMonitorTabViewModel
    /**
     * Holds every subscription made in bindData and setListener. clear() in onDestroyView disposes
     * them but keeps the container usable, so a recreated view can add new ones.
     */
    private val disposables = CompositeDisposable()
    /**
     * Created once per fragment instance, so it outlives any one view and is attached again to
     * each new RecyclerView in setView.
     */
    private val adapter = AppNoticeAdapter()

    // endregion

    // region override

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.cloud_monitor_tab_fragment, container, false)
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to this fragment, so the same model and its loaded list survive configuration
        // changes.
        viewModel = ViewModelProviders.of(this).get(CloudMonitorTabViewModel::class.java)
        setView()
        bindData()
        setListener()
    }

    // endregion

    // region private

    private fun setView() {
        view?.trialTipView?.setTitle(R.string.trial_cloud_monitor)
        view?.run {
            // Pro status is read only here, at setup, so the banner's visibility follows the auth
            // state at that moment.
            trial_container_layout.visibility = if (UserService.instance.authState.isPro()) View.GONE else View.VISIBLE
        }

        view!!.recyclerView_appNotice.apply {

            setHasFixedSize(true)
            layoutManager =
                LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = this@CloudMonitorTabFragment.adapter
        }
    }

    private fun bindData() {
        viewModel.relayAppNotice
            .subscribe {
                // The whole list is replaced and redrawn. After a toggle the model sends the same
                // list again, and this redraw shows the changed state.
                adapter.data = it
                adapter.notifyDataSetChanged()
            }
            .addTo(disposables)

        // The relay starts at false, so subscribing turns the refresh spinner off at once.
        viewModel.relayTableIsLoading
            .subscribe { view!!.refresh_layout.isRefreshing = it }
            .addTo(disposables)

        viewModel.relayPageIsLoading
            .subscribe {
                // Covers the server call in active(): true before the request and false once its
                // result arrives.
                if (it) startLoading() else stopLoading()
            }
            .addTo(disposables)

        viewModel.subjectMessage
            .subscribe {
                // Messages come from a PublishSubject, so any sent while no view is subscribed are
                // never shown.
                Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            }
            .addTo(disposables)
    }

    private fun setListener() {
        // Only the first tap in each 600 ms window passes. For taps at 0, 300 and 700 ms, the ones
        // at 0 and 700 reach active().
        adapter.subjectActiveModel
            .throttleFirst(600, TimeUnit.MILLISECONDS)
            .subscribe { viewModel.active(it) }
            .addTo(disposables)

        view!!.refresh_layout.setOnRefreshListener { viewModel.refresh() }

        view?.trialTipView?.setUpGradeListener {
            AnalyticService.logOpenIAP(AnalyticService.OpenIAPFrom.CloudMonitorSettingsPage)
            // showSubscriptionPage takes a SupportFragment, hence the cast.
            IAPHelper.showSubscriptionPage(this as SupportFragment)
        }
    }

    //endregion
}
