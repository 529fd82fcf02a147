/*
 * Shows a list of cloud monitor notifications, each with a checkbox, so the user can delete the
 * checked ones or all of them. The list comes in through the arguments bundle and is handed to the
 * view model as a Koin parameter. The fragment then renders whatever the view model emits: a
 * loading flag, the checkable list, and a delete mode that opens a confirmation dialog. Checkbox
 * changes are written into the shown items themselves. On back, if the view model reports a
 * change, that same list is returned as the fragment result.
 */
package cmoney.com.boringchan.view.monitor.notification

import android.app.Activity.RESULT_OK
import android.graphics.Typeface
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cmoney.com.boringchan.R
import cmoney.com.boringchan.model.CheckableCloudMonitorNotification
import cmoney.com.boringchan.model.CloudMonitorNotification
import cmoney.com.boringchan.utility.MessageDialog
import cmoney.com.boringchan.utils.Enums
import cmoney.com.boringchan.utils.sdpToPx
import cmoney.com.boringchan.utils.sspToDp
import cmoney.com.boringchan.view.BaseFragment
import cmoney.com.boringchan.view.custom.Navigation
import cmoney.com.boringchan.viewModel.CloudMonitorNotificationDeleteViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf
import unnamed.observing

class CloudMonitorNotificationDeleteFragment : BaseFragment() {

    companion object {
        /**
         * Use this rather than the constructor: the lazy view model reads its list from the
         * arguments under this exact key, and fails if they are absent.
         */
        fun newInstance(datas: ArrayList<CloudMonitorNotification>) =
            CloudMonitorNotificationDeleteFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(
                        "BundleKey:CloudMonitorNotifications",
                        datas
                    )
                }
            }
    }

    /**
     * The view model is built lazily on first access, which happens in bindData. By then the
     * arguments are attached, so requireArguments succeeds.
     */
    private val viewModel by lazy {
        getViewModel<CloudMonitorNotificationDeleteViewModel> {
            parametersOf(requireArguments().getSerializable("BundleKey:CloudMonitorNotifications") as ArrayList<CloudMonitorNotification>)
        }
    }
    private val notificationAdapter =
        NotificationAdapter()
    /**
     * Holds the Rx subscriptions made in bindData.
     */
    private val disposable = CompositeDisposable()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view is passed to setView before it is returned, so the adapter is in place before
        // any data arrives.
        return inflater.inflate(R.layout.fragment_notification_delete, container, false).apply {
            setView(this)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // bindData must run here or later, not in onCreateView, because it observes with
        // viewLifecycleOwner. setListener also needs requireView, which is only non-null after
        // onCreateView.
        super.onActivityCreated(savedInstanceState)
        bindData()
        setListener()
    }

    override fun onDestroyView() {
        // clear rather than dispose keeps the composite usable. This matters because bindData
        // subscribes again each time the view is recreated.
        disposable.clear()
        super.onDestroyView()
    }

    override fun onBackPressedSupport(): Boolean {
        // 若資料有異動，返回上一頁時回傳結果，提醒頁面需要更新
        if (viewModel.isModified) {
            // The result key differs from the argument key. The list sent back is the adapter's,
            // so it carries the checked states the user set on each item.
            setFragmentResult(
                RESULT_OK,
                Bundle().apply {
                    putSerializable(
                        "BundleKey:CheckableCloudMonitorNotifications",
                        notificationAdapter.datas
                    )
                }
            )
        }
        return super.onBackPressedSupport()
    }

    private fun setView(v: View) {
        with(v) {
            // Navigation 設定
            findViewById<Navigation>(R.id.navigation).title =
                getString(R.string.cloud_notification)

            // RecyclerView 設定
            findViewById<RecyclerView>(R.id.recyclerView).run {
                layoutManager = LinearLayoutManager(v.context)
                adapter = notificationAdapter
            }

        }
    }

    private fun bindData() {
        // Each subscription below is added to disposable, and the LiveData is tied to the view
        // lifecycle. Nothing outlives the view.
        with(viewModel) {
            // loading
            isLoading
                .distinctUntilChanged()
                .subscribe {
                    if (it) {
                        startLoading()
                    } else {
                        stopLoading()
                    }
                }
                .addTo(disposable)

            // notifications
            liveDataCheckableNotifications.observe(viewLifecycleOwner, Observer { it ->
                it?.let {
                    // Assigning the property, rather than changing the list in place, is what
                    // fires notifyDataSetChanged through the observing delegate.
                    notificationAdapter.datas = it
                }
            })

            // delete mode
            deleteMode.subscribe { mode ->
                requireContext().let {
                    MessageDialog(it)
                        .setTitle(null)
                        .apply {
                            dialogView.findViewById<TextView>(R.id.textViewMessage).apply {
                                textSize = sspToDp(context, R.dimen._18ssp)
                                setTextColor(ContextCompat.getColor(context, R.color.grey_505050))
                                // Passing the current typeface keeps the font family and only
                                // makes it bold.
                                setTypeface(typeface, Typeface.BOLD)
                                minHeight = sdpToPx(context, R.dimen._120sdp).toInt()
                            }
                        }
                        .apply {
                            mode?.let {
                                when (it) {
                                    // With nothing checked, the dialog has a single confirm button
                                    // whose handler does nothing itself.
                                    Enums.ListItemDeleteMode.EmptyChecked -> {
                                        setMessage(
                                            getString(R.string.must_select_one_record)
                                        )
                                        addButton(
                                            getString(R.string.confirm),
                                            MessageDialog.ButtonStyle.DEFAULT
                                        ) {
                                        }
                                    }

                                    Enums.ListItemDeleteMode.Checked, Enums.ListItemDeleteMode.All -> {
                                        // For example, the All mode selects confirm_delete_all,
                                        // and the Checked mode selects confirm_delete_checked.
                                        // Both get the same cancel and confirm buttons.
                                        val messageId =
                                            if (it == Enums.ListItemDeleteMode.All) R.string.confirm_delete_all else R.string.confirm_delete_checked

                                        setMessage(
                                            getString(messageId)
                                        )

                                        addButton(
                                            getString(R.string.cancel),
                                            MessageDialog.ButtonStyle.CANCEL
                                        ) {
                                            dialog?.dismiss()
                                        }

                                        addButton(
                                            getString(R.string.confirm),
                                            MessageDialog.ButtonStyle.DEFAULT
                                        ) {
                                            // Only this confirmation actually deletes. The
                                            // navigation buttons just ask the view model, which
                                            // answers through deleteMode.
                                            viewModel.deleteNotifications()
                                        }

                                    }

                                    else -> {
                                    }
                                }
                            }
                        }.create().show()
                }
            }.addTo(disposable)
        }
    }

    private fun setListener() {
        requireView().findViewById<Navigation>(R.id.navigation).apply {
            // left
            leftButtonClickListener = View.OnClickListener {
                // 按左按鈕 回上頁
                activity?.onBackPressed()
            }

            // right
            rightButtonClickListener = View.OnClickListener {
                // 按刪除鈕 請求刪除 checked
                viewModel.confirmIfDeleteChecked()
            }

            // text2 (刪除全部)
            rightText2ClickListener = View.OnClickListener {
                // 按刪除鈕 請求刪除全部
                viewModel.confirmIfDeleteAll()
            }

        }
    }


    /**
     * The adapter is inner so that it can be created as a field of the fragment.
     */
    inner class NotificationAdapter :
        RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder>(){

        inner class NotificationViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            /**
             * bind sets isChecked before onBindViewHolder attaches the new listener. That is why
             * the old listener must already be gone, or it would write this state onto the
             * previous item.
             */
            fun bind(data: CheckableCloudMonitorNotification) {
                with(itemView){
                    findViewById<CheckBox>(R.id.cb_delete).isChecked = data.isChecked
                    findViewById<CheckBox>(R.id.cb_delete).visibility = View.VISIBLE

                    findViewById<TextView>(R.id.title_textView).text =
                        String.format(
                            context.getString(R.string.format_monitor_notification_title),
                            data.cloudMonitorNotification.symbolName,
                            data.cloudMonitorNotification.symbolId
                        )
                    findViewById<TextView>(R.id.description_textView).text =
                        data.cloudMonitorNotification.description

                    // This shows the time on the first line and the date on the second, for
                    // example "14:05:09" above "03/27".
                    findViewById<TextView>(R.id.tv_time).text =
                        DateFormat.format(
                            "HH:mm:ss\nMM/dd",
                            data.cloudMonitorNotification.eventTime
                        )
                }
            }
        }

        /**
         * A new list must be assigned to refresh the view. Adding to or removing from the current
         * list triggers no notify.
         */
        var datas: ArrayList<CheckableCloudMonitorNotification> by
        observing(arrayListOf<CheckableCloudMonitorNotification>()) { notifyDataSetChanged() }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): NotificationViewHolder {
            return NotificationViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.listitem_notification, parent, false)
            )
        }

        override fun getItemCount() = datas.size

        override fun onBindViewHolder(viewHolder: NotificationViewHolder, index: Int) {
            // itemData is captured by the listeners below, so each recycled row writes only to the
            // item it is currently bound to.
            val itemData = datas[index]
            // 先移除回收項目的舊監聽，避免 bind 時改到前一筆資料的勾選狀態
            viewHolder.itemView.findViewById<CheckBox>(R.id.cb_delete).setOnCheckedChangeListener(null)
            viewHolder.bind(itemData)
            with(viewHolder.itemView){
                findViewById<CheckBox>(R.id.cb_delete)
                    .setOnCheckedChangeListener { _, isChecked ->
                        itemData.isChecked = isChecked
                    }

                // A tap anywhere on the row toggles the checkbox. That fires the checked-change
                // listener above, so row taps and checkbox taps update isChecked the same way.
                this.setOnClickListener{
                    findViewById<CheckBox>(R.id.cb_delete).run {
                        isChecked = !isChecked
                    }
                }
            }
        }
    }

}
