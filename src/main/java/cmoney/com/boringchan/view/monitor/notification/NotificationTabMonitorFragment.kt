/*
 * Lists monitor notifications from an activity-scoped view model and opens a stock detail screen
 * when a row is tapped. The view model is fetched in onActivityCreated, after which bindData
 * subscribes to the notification relay and to delete results, and setListener subscribes to
 * throttled taps. All three subscriptions share one CompositeDisposable that onDestroyView clears,
 * which leaves it usable for the next view.
 */
package cmoney.com.boringchan.view.monitor.notification

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import cmoney.com.boringchan.R
import cmoney.com.boringchan.extension.startWithoutTabs
import cmoney.com.boringchan.service.AnalyticService
import cmoney.com.boringchan.view.BaseFragment
import cmoney.com.boringchan.view.stock_detail.StockDetailMainFragment
import cmoney.com.boringchan.viewModel.MonitorNotificationViewModel

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import kotlinx.android.synthetic.main.fragment_recyclerview.view.*

import java.util.concurrent.TimeUnit

class NotificationTabMonitorFragment : BaseFragment() {

    companion object {
        fun newInstance() =
            NotificationTabMonitorFragment()
    }

    private lateinit var viewModel : MonitorNotificationViewModel
    private val adapter = Notificationadapter()
    /**
     * Created once with the fragment, not per view; clearing rather than disposing lets a
     * recreated view add its subscriptions again.
     */
    private val disposable = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_recyclerview, container, false)
        setView(root)
        return root
    }

    private fun setView(view: View) {
        view.recyclerView.layoutManager = LinearLayoutManager(view.context)
        view.recyclerView.adapter = adapter

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoping to the activity shares this view model, and its state, with any other fragment
        // of the same activity that asks for it.
        viewModel = ViewModelProvider(requireActivity()).get(
            MonitorNotificationViewModel::class.java)

        bindData()
        setListener()
    }

    private fun bindData() {
        viewModel.relayMonitorNotifications
            .subscribe {
                // Each emission replaces the whole list and redraws every row.
                adapter.datas = it
                adapter.notifyDataSetChanged()

            }.addTo(disposable)

        viewModel.deleteResult
            .subscribe {
                // true shows the success toast, false the failure toast.
                if(it){
                    Toast.makeText(context,getString(R.string.delete_success), Toast.LENGTH_SHORT).show()
                }else{
                    Toast.makeText(context,getString(R.string.delete_failure), Toast.LENGTH_SHORT).show()
                }
            }.addTo(disposable)
    }

    private fun setListener() {
        adapter.clickedItem
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe { data->
                AnalyticService.enterStockDetail(data.targetId,AnalyticService.StockDetailPort.MONITOR_NOTIFY)
                startWithoutTabs(
                    StockDetailMainFragment.newInstance(data.targetId, viewModel.liveNoDuplicateStockIdList.value as ArrayList<String>?))
            }.addTo(disposable)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposable.clear()
    }
}
