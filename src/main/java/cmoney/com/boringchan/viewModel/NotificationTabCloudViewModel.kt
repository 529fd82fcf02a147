/*
 * Holds the latest cloud notification list plus a derived list of distinct symbol IDs, both
 * exposed read-only as LiveData.
 */
package cmoney.com.boringchan.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import cmoney.com.boringchan.model.CloudMonitorNotification

class NotificationTabCloudViewModel : BaseViewModel() {

    private val _liveDataNotifications: MutableLiveData<ArrayList<CloudMonitorNotification>> = MutableLiveData()
    val liveDataNotifications: LiveData<ArrayList<CloudMonitorNotification>> = _liveDataNotifications

    private val _liveNoDuplicateStockIdList: MutableLiveData<ArrayList<String>> = MutableLiveData(arrayListOf())
    val liveNoDuplicateStockIdList: LiveData<ArrayList<String>> = _liveNoDuplicateStockIdList

    /**
     * Collects symbol IDs in first-seen order, so symbols A, B, A give [A, B]. The ID list is
     * assigned before the notifications, so an observer of the notifications already sees the
     * matching IDs. The contains check makes this quadratic in list length.
     */
    fun setDataNotifications(arrayList: ArrayList<CloudMonitorNotification>) {
        _liveNoDuplicateStockIdList.value = arrayListOf<String>().apply {

            arrayList.forEach {
                if (contains(it.symbolId).not())
                    add(it.symbolId)
            }

        }
        _liveDataNotifications.value = arrayList
    }

}
