/*
 * Backs a delete screen for cloud monitor notifications, wrapping each one in a checkable item.
 * The two confirm methods emit a ListItemDeleteMode on deleteMode so the view can choose its
 * confirmation. deleteNotifications then sends the checked ids to NotificationService. If that
 * succeeds, the checked items are removed from the list and isModified is set. isLoading reports
 * whether the request is running.
 */
package cmoney.com.boringchan.viewModel

import androidx.lifecycle.MutableLiveData

import cmoney.com.boringchan.model.CheckableCloudMonitorNotification
import cmoney.com.boringchan.model.CloudMonitorNotification
import cmoney.com.boringchan.service.NotificationService
import cmoney.com.boringchan.utils.Enums

import com.github.kittinunf.result.success
import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject

class CloudMonitorNotificationDeleteViewModel(datas: ArrayList<CloudMonitorNotification>) :
    BaseViewModel() {

    // 值有改，填 true
    var isModified: Boolean = false

    /**
     * Starts false, turns true when a delete request starts, and turns false when that request's
     * stream completes.
     */
    val isLoading: BehaviorRelay<Boolean> = BehaviorRelay.createDefault(false)

    val liveDataCheckableNotifications = MutableLiveData<ArrayList<CheckableCloudMonitorNotification>>()

    val deleteMode: PublishSubject<Enums.ListItemDeleteMode> = PublishSubject.create()

    init {
        // Wraps the notifications in their original order.
        liveDataCheckableNotifications.value = ArrayList(datas.map {
            CheckableCloudMonitorNotification(it)
        })
    }

    // region action

    fun confirmIfDeleteAll() {
        val originalValue = liveDataCheckableNotifications.value ?: return
        // The list is changed in place and then reassigned, so observers see every item checked
        // and deleteNotifications will remove all of them.
        originalValue.forEach {
            it.isChecked = true
        }
        liveDataCheckableNotifications.value = originalValue

        deleteMode.onNext(Enums.ListItemDeleteMode.All)
    }

    fun confirmIfDeleteChecked() {
        val originalValue = liveDataCheckableNotifications.value ?: return

        // 當前有無 checked 的
        val checkedItems = originalValue.filter {
            it.isChecked
        }
        // If no item is checked, EmptyChecked is emitted instead of Checked.
        if (checkedItems.size > 0) {
            deleteMode.onNext(Enums.ListItemDeleteMode.Checked)
        } else {
            deleteMode.onNext(Enums.ListItemDeleteMode.EmptyChecked)
        }
    }

    fun deleteNotifications() {
        val originalValue = liveDataCheckableNotifications.value ?: return

        // If no item is checked, an empty id list is still passed to delete.
        val pushIds = originalValue.filter { it.isChecked }.map { it.cloudMonitorNotification.notificationId  }
        delete(pushIds)
    }

    // endregion

    // region api

    private fun delete(pushIds: List<String>) {
        isLoading.accept(true)
        NotificationService.instance.deleteNotification(pushIds)
            .doOnComplete {
                isLoading.accept(false)
            }
            .subscribe { result ->
                result.success {
                    // 刪除該 checked 的項目
                    liveDataCheckableNotifications.value = ArrayList(liveDataCheckableNotifications.value!!.filter {
                        // Removal uses the checked flags at the time of the response, not the ids
                        // that were sent.
                        !it.isChecked
                    })

                    // Tells the caller the list changed and the delete succeeded.
                    isModified = true
                }
            }.addTo(disposable)
    }

    // endregion
}
