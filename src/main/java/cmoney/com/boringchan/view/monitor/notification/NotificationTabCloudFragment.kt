/*
 * Lists cloud monitor notifications and opens a stock detail screen for a tapped row. onCreateView
 * inflates the view and attaches the adapter, while bindData, run from onEnterAnimationEnd,
 * connects the view model's LiveData to the adapter's list and turns throttled taps from the
 * adapter's PublishSubject into navigation. The tap subscription is held in a CompositeDisposable
 * that is recreated for each view and cleared in onDestroyView.
 */
package cmoney.com.boringchan.view.monitor.notification

import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cmoney.com.boringchan.R
import cmoney.com.boringchan.extension.startWithoutTabs
import cmoney.com.boringchan.model.CloudMonitorNotification
import cmoney.com.boringchan.view.BaseFragment
import cmoney.com.boringchan.view.stock_detail.StockDetailMainFragment
import cmoney.com.boringchan.viewModel.NotificationTabCloudViewModel

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject

import kotlinx.android.synthetic.main.fragment_recyclerview.view.*
import kotlinx.android.synthetic.main.listitem_notification.view.*

import org.koin.androidx.viewmodel.ext.android.getViewModel

import unnamed.observing

import java.util.concurrent.TimeUnit

class NotificationTabCloudFragment : BaseFragment() {

    companion object {
        fun newInstance() = NotificationTabCloudFragment()
    }

    private lateinit var disposable: CompositeDisposable
    private val viewModel by lazy {
        getViewModel<NotificationTabCloudViewModel>()
    }
    private val notificationAdapter: NotificationAdapter =
        NotificationAdapter()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        disposable = CompositeDisposable()
        val root =
            inflater.inflate(R.layout.fragment_recyclerview, container, false)
        setViews(root)
        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * Data binding waits for this callback instead of onCreateView, so list updates and click
     * handling start only once it fires.
     */
    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        bindData()
    }

    override fun onDestroyView() {
        disposable.clear()
        super.onDestroyView()
    }

    private fun setViews(view: View) {
        view.recyclerView.layoutManager = LinearLayoutManager(view.context)
        view.recyclerView.adapter = notificationAdapter
    }

    private fun bindData() {
        // The fragment is the lifecycle owner; null emissions are skipped and leave the current
        // list in place.
        viewModel.liveDataNotifications.observe(this, Observer {
            it?.let {
                notificationAdapter.datas = it
            }
        })

        // throttleFirst passes the first tap and drops the rest for one second: taps at 0 ms, 400
        // ms and 1200 ms open the detail screen twice, for the taps at 0 and 1200.
        notificationAdapter.clickedItem
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe { data ->
                startWithoutTabs(
                    StockDetailMainFragment.newInstance(
                        data.symbolId,
                        viewModel.liveNoDuplicateStockIdList.value as ArrayList<String>?
                    )
                )
            }.addTo(disposable)
    }

    /**
     * Returns the adapter's own list rather than a copy, so changing it alters what the adapter
     * holds without triggering a refresh.
     */
    fun getNotifications(): ArrayList<CloudMonitorNotification> {
        return notificationAdapter.datas
    }

    /**
     * Goes through the view model, so the list reaches the adapter only after bindData has started
     * observing.
     */
    fun updateNotifications(dataList: ArrayList<CloudMonitorNotification>) {
        viewModel.setDataNotifications(dataList)
    }

    inner class NotificationAdapter :
        RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder>() {

        /**
         * A PublishSubject delivers only to current subscribers, so taps made before bindData
         * subscribes are lost.
         */
        val clickedItem = PublishSubject.create<CloudMonitorNotification>()

        // Refreshes the list whenever the data set is replaced
        var datas: ArrayList<CloudMonitorNotification> by observing(
            initialValue = ArrayList(),
            didSet = {
                notifyDataSetChanged()
            })

        /**
         * The second parameter carries the view type from RecyclerView; it is unused because every
         * row uses one layout.
         */
        override fun onCreateViewHolder(
            parent: ViewGroup,
            position: Int
        ): NotificationViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.listitem_notification, parent, false)
            return NotificationViewHolder(view)
        }

        override fun getItemCount(): Int {
            return datas.size
        }

        override fun onBindViewHolder(viewHolder: NotificationViewHolder, index: Int) {
            val item = datas[index]
            viewHolder.bind(item)
            // The listener captures the item bound now, and rebinding a recycled holder replaces
            // it, so a tap reports the row currently shown.
            viewHolder.itemView.setOnClickListener {
                clickedItem.onNext(item)
            }
        }

        inner class NotificationViewHolder(view: View) : RecyclerView.ViewHolder(view) {

            fun bind(data: CloudMonitorNotification) {
                itemView.title_textView.text = String.format(
                    itemView.context.getString(R.string.format_monitor_notification_title)
                    , data.symbolName
                    , data.symbolId
                )

                itemView.description_textView.text = data.description
                // The pattern puts the 24-hour time on the first line and the month and day on the
                // second.
                val time = DateFormat.format("HH:mm:ss\nMM/dd", data.eventTime)
                itemView.tv_time.text = time
            }
        }

    }
}
