/*
 * Binds monitor notifications to RecyclerView rows and switches each row between a normal mode and
 * a delete mode. In normal mode, tapping a row reports its notification. In delete mode, tapping
 * toggles a checkbox whose state is stored back on the item. Assigning datas or editMode runs the
 * observing block, which redraws every row, so a mode switch also reaches rows already on screen.
 * Taps in normal mode are pushed to clickedItem for subscribers outside the adapter.
 */
package cmoney.com.boringchan.view.monitor.notification

import android.liqi.com.library.cmoney.client.model.MonitorNotification
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cmoney.com.boringchan.R
import cmoney.com.boringchan.viewModel.MonitorNotificationViewModel
import cmoney.com.boringchan.viewModel.displayMessage
import cmoney.com.boringchan.viewModel.displayTitle

import io.reactivex.subjects.PublishSubject

import unnamed.observing

class Notificationadapter : RecyclerView.Adapter<Notificationadapter.NotificationViewHolder>() {

    //region Class - Notification ViewHolder
    class NotificationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        //region ViewHolderAction
        fun setData(data: MonitorNotificationViewModel.NotificationData) {
            // The checkbox is set from the stored isChecked on every bind, so a recycled row shows
            // its new item's state rather than the last one it displayed.
            itemView.findViewById<CheckBox>(R.id.cb_delete).isChecked = data.isChecked
            itemView.findViewById<TextView>(R.id.title_textView).text =
                data.monitorNotification.displayTitle
            itemView.findViewById<TextView>(R.id.description_textView).text =
                data.monitorNotification.displayMessage
            // The pattern puts 24-hour time above month and day, so an event at 2:05:09 PM on 7
            // March shows as "14:05:09", then "03/07" on the next line.
            itemView.findViewById<TextView>(R.id.tv_time).text =
                DateFormat.format("HH:mm:ss\nMM/dd", data.monitorNotification.eventTime)
        }
        //endregion
    }
    //endregion

    //region Properties - Observables
    var datas: ArrayList<MonitorNotificationViewModel.NotificationData> by observing(arrayListOf()) {
        notifyDataSetChanged()
    }

    var editMode: MonitorNotificationViewModel.EditMode by observing(MonitorNotificationViewModel.EditMode.Normal) {
        notifyDataSetChanged()
    }
    //endregion

    // region Properties - PublishSubject
    val clickedItem = PublishSubject.create<MonitorNotification>()
    //endregion

    //region Implement Interface - Default Override
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.listitem_notification, parent, false)

        return NotificationViewHolder(view)
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    override fun onBindViewHolder(viewHolder: NotificationViewHolder, index: Int) {
        val data = datas[index]

        viewHolder.setData(data)
        // Both branches set the row click and the checkbox click, because a recycled view holder
        // keeps the listeners from its last bind.
        when (editMode) {
            MonitorNotificationViewModel.EditMode.Normal -> {
                viewHolder.itemView.findViewById<CheckBox>(R.id.cb_delete).visibility = View.GONE
                viewHolder.itemView.setOnClickListener {
                    clickedItem.onNext(data.monitorNotification)
                }

                // Clearing this listener stops a hidden checkbox from writing into the item it was
                // bound to in delete mode.
                viewHolder.itemView.findViewById<CheckBox>(R.id.cb_delete).setOnClickListener(null)
            }
            MonitorNotificationViewModel.EditMode.Delete -> {
                viewHolder.itemView.findViewById<CheckBox>(R.id.cb_delete).visibility =
                    View.VISIBLE
                viewHolder.itemView.setOnClickListener {
                    viewHolder.itemView.findViewById<CheckBox>(R.id.cb_delete).performClick()
                }
                viewHolder.itemView.findViewById<CheckBox>(R.id.cb_delete).setOnClickListener {
                    // Writing the state back keeps the selection through scrolling, since setData
                    // reads isChecked again on rebind.
                    data.isChecked = (it as CheckBox).isChecked
                }
            }
            else -> {
            }
        }
    }
    //endregion
}
