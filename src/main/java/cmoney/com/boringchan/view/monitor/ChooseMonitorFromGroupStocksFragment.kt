/*
 * Lets the user pick a stock to monitor from their stock groups. It shows one tab per group and a
 * list of that group's stocks, and tapping a stock opens the monitor editor. Data flows from the
 * view model's subjects into the tabs and the adapter. The subscriptions and the tab listener are
 * attached in onSupportVisible and removed in onSupportInvisible, so each visible period holds one
 * set of them. Adding stocks opens a search screen for a result, and a successful return makes the
 * view model reload.
 */
package cmoney.com.boringchan.view.monitor

import android.app.Activity
import android.content.Intent
import android.liqi.com.library.cmoney.client.service.UserService
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cmoney.com.boringchan.R
import cmoney.com.boringchan.model.BoringChanSymbol
import cmoney.com.boringchan.service.AnalyticService
import cmoney.com.boringchan.view.BaseFragment
import cmoney.com.boringchan.view.custom.Navigation
import cmoney.com.boringchan.view.group_stocks.new_.GoToBoringChanSingleStock
import cmoney.com.boringchan.viewModel.ChooseMonitorFromGroupStocksViewModel

import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.cunstomgroup.model.search.room.StockSourceType
import com.privovio.cunstomgroup.page.search.SearchActivity
import com.google.android.material.tabs.TabLayout

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo

class ChooseMonitorFromGroupStocksFragment : BaseFragment() {
    companion object {
        fun newInstance(): ChooseMonitorFromGroupStocksFragment {
            return ChooseMonitorFromGroupStocksFragment()
        }
    }

    /**
     * Assigned in onActivityCreated; onSupportVisible reads it, so that call must come later or
     * the lateinit access throws.
     */
    private lateinit var viewModel: ChooseMonitorFromGroupStocksViewModel

    /**
     * Starts with an empty list; bindData replaces its data on each items emission, and
     * setListeners subscribes to its click stream.
     */
    private lateinit var adapter: GroupStocksAdapter

    /**
     * Holds the subscriptions from bindData and setListeners; it is cleared rather than disposed
     * so the same instance can be reused on the next visible period.
     */
    private val disposable = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_choose_monitor_from_group_stocks, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel = ViewModelProviders.of(this).get(ChooseMonitorFromGroupStocksViewModel::class.java)

        // The adapter is only attached to the RecyclerView on the first items emission in
        // bindData.
        adapter = GroupStocksAdapter(requireContext(), ArrayList<BoringChanSymbol>())
        setViews()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 800 is the same request code passed to startActivityForResult in setListeners; a
        // cancelled or other result does not reload.
        if (resultCode == Activity.RESULT_OK && requestCode == 800) {
            viewModel.loadInitData()
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        bindData()
        setListeners()

        // Selecting an already selected tab would not reach onTabSelected, so the view model is
        // told directly. Otherwise select() fires the listener that setListeners has just added,
        // which calls selectGroupIndex.
        if (requireView().findViewById<TabLayout>(R.id.tabLayout_choose).selectedTabPosition == viewModel.getCurrentSelectIndex()) {
            viewModel.selectCurrentGroup()
        } else {
            requireView().findViewById<TabLayout>(R.id.tabLayout_choose).getTabAt(viewModel.getCurrentSelectIndex())?.select()
        }
    }

    override fun onSupportInvisible() {
        // 避免tab重複綁定，造成選到其他群組
        requireView().findViewById<TabLayout>(R.id.tabLayout_choose).clearOnTabSelectedListeners()
        // Clearing here pairs with the fresh subscriptions made in onSupportVisible, so emissions
        // never reach a hidden fragment twice.
        disposable.clear()
        super.onSupportInvisible()
    }

    private fun setViews() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
    }

    private fun bindData() {
        viewModel.groupStocksSubject.subscribe(Consumer {
            // A null or empty group list leaves the current tabs as they are.
            if (it.isNullOrEmpty()) return@Consumer

            requireView().findViewById<TabLayout>(R.id.tabLayout_choose).run {
                // Tabs are rebuilt from scratch so tab positions match the list indices that
                // selectGroupIndex receives.
                this.removeAllTabs()
                it.forEach { target ->
                    this.addTab(this.newTab().apply { this.text = target.docName })
                }
            }
        }).addTo(disposable)

        viewModel.itemsSubject.subscribe(Consumer {
            // With an empty list the empty layout replaces the list, but the adapter still
            // receives the empty data below.
            if (it.isNullOrEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.group_stocks_empty_layout).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.group_stocks_empty_layout).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            }

            // The adapter is attached once, on the first emission; later emissions only swap its
            // data.
            if (requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter == null) {
                requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
            }
            adapter.data = it
        }).addTo(disposable)
    }

    private fun setListeners() {

        requireView().findViewById<Navigation>(R.id.navigation).leftButtonClickListener = View.OnClickListener {
            pop()
        }

        requireView().findViewById<Button>(R.id.add_group_stocks_button).setOnClickListener {
            requireContext().let {
                // The search screen only opens when both guid and authToken are non-null;
                // otherwise the button does nothing.
                UserService.instance.guid?.let { guid ->
                    UserService.instance.authToken?.let { authToken ->
                        startActivityForResult(SearchActivity.createIntent(
                            it,
                            MemberApiParam(9, guid, authToken),
                            stockSourceType = StockSourceType.TW,
                            intentCreator = GoToBoringChanSingleStock()),
                            800)
                        // The analytics event is only sent when the search screen was actually
                        // started.
                        AnalyticService.setAddingGroupStockPort(AnalyticService.FromPage.GROUP_STOCK)
                    }
                }
            }
        }

        // This listener is added on every visible period, and onSupportInvisible removes it.
        requireView().findViewById<TabLayout>(R.id.tabLayout_choose).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(p0: TabLayout.Tab?) {

            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A null tab falls back to index 0.
                viewModel.selectGroupIndex(tab?.position ?: 0)
            }
        })

        adapter.itemClicked.subscribe({
            // The clicked item's code identifies the stock for the editor.
            start(MonitorEditorFragment.newInstance(it.code))
            AnalyticService.enterMonitorEditor(AnalyticService.MonitorEditorPort.MONITOR_GROUP_STOCK)
        }).addTo(disposable)
    }
}
