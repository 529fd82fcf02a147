/*
 * The view model loads the notification list from NotificationService and sends entries whose
 * strategyId is 21 to 28 to liveDataCloudMonitorNotifications as CloudMonitorNotification. It
 * publishes up to 100 of the remaining entries, newest first, wrapped in NotificationData, through
 * relayMonitorNotifications. A subscription in init derives the distinct target ids from that
 * relay, and push messages trigger a reload only while relayIsVisible is true. Deletion runs in
 * order: confirmDeleteAll or confirmDeleteChecked marks items and emits on deleteMode, then
 * deleteNotifications sends the checked ids and reloads on success. Every subscription is added to
 * the inherited disposable.
 */
package cmoney.com.boringchan.viewModel

import android.liqi.com.library.cmoney.client.model.MonitorNotification
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cmoney.com.boringchan.model.CloudMonitorNotification
import cmoney.com.boringchan.service.NotificationService
import cmoney.com.boringchan.utils.Enums
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject

/**
 * 雲端監測資料資料模型
 */
class MonitorNotificationViewModel : BaseViewModel() {
    enum class EditMode {
        Normal, // 一般狀態
        Delete  // 刪除模式
    }

    /**
     * 雲端監測資料
     * @property monitorNotification MonitorNotification
     */
    class NotificationData(val monitorNotification: MonitorNotification) {
        /**
         * The flag is changed in place on objects held by the relay, and observers only see it
         * when the list is emitted again.
         */
        var isChecked: Boolean = false
    }


    // Property for View
    val isLoading = BehaviorRelay.createDefault(false)
    val relayMonitorNotifications = BehaviorRelay.createDefault<ArrayList<NotificationData>>(arrayListOf())
    val deleteResult = PublishRelay.create<Boolean>()
    val deleteMode = PublishSubject.create<Enums.ListItemDeleteMode>()
    val relayIsVisible = BehaviorRelay.createDefault(false)

    val liveDataCloudMonitorNotifications = MutableLiveData<ArrayList<CloudMonitorNotification>>()

    private val _liveNoDuplicateStockIdList = MutableLiveData<ArrayList<String>>(arrayListOf())
    val liveNoDuplicateStockIdList: LiveData<ArrayList<String>>
        get() = _liveNoDuplicateStockIdList

    init {
        // 訂閱推播更新資料
        NotificationService.instance.remoteMessages
            .filter { relayIsVisible.value!! }
            .subscribe { loadData(false) }
            .addTo(disposable)

        // 取得無重複股票id
        relayMonitorNotifications.subscribe {
            // This keeps the first occurrence of each target id, in order, so targets A, B, A give
            // [A, B].
            val list = arrayListOf<String>()
            for (notificationData in it) {
                if (!list.contains(notificationData.monitorNotification.targetId)) {
                    list.add(notificationData.monitorNotification.targetId)
                }
            }
            // This uses setValue, so each relay emission must arrive on the main thread.
            _liveNoDuplicateStockIdList.value = list
        }.addTo(disposable)
    }

    /**
     * 將雲端監測通知轉換成雲端監測通圖資料
     * @param monitorNotifications ArrayList<MonitorNotification>
     * @return ArrayList<CloudMonitorNotification>
     */
    fun toCloudMonitorNotifications(
        monitorNotifications: ArrayList<MonitorNotification>): ArrayList<CloudMonitorNotification> {
        val cloudMonitorNotifications = arrayListOf<CloudMonitorNotification>()

        for (n in monitorNotifications) {
            // symbolName is the description's text before the first "(", so "Name(1234)" gives
            // "Name". eventTime!! throws if an entry has no event time.
            cloudMonitorNotifications.add(
                    CloudMonitorNotification(
                               notificationId = n.pushingId.toString(),
                               symbolId = n.targetId,
                               symbolName = n.description.split("(")[0],
                               description = n.displayMessage,
                               eventTime = n.eventTime!!))
        }

        return cloudMonitorNotifications
    }

    /**
     * 全選項目刪除
     */
    fun confirmDeleteAll() {
        val list = relayMonitorNotifications.value ?: return

        for (notificationData in list) {
            notificationData.isChecked = true
        }

        // The same list instance is emitted again, so subscribers, including the distinct-id one
        // in init, rerun with the new flags.
        relayMonitorNotifications.accept(list)

        deleteMode.onNext(Enums.ListItemDeleteMode.All)
    }

    /**
     * 選中項目刪除
     */
    fun confirmDeleteChecked(datas: ArrayList<NotificationData>) {
        val checkData = datas.filter { it.isChecked }

        if (checkData.isNotEmpty())  {
            // The caller's list replaces the relay's content, so deleteNotifications later reads
            // the caller's flags.
            relayMonitorNotifications.accept(datas)

            deleteMode.onNext(Enums.ListItemDeleteMode.Checked)
        }
        else {
            deleteMode.onNext(Enums.ListItemDeleteMode.EmptyChecked)
        }
    }

    /**
     * 刪除通知
     */
    fun deleteNotifications() {
        val list = relayMonitorNotifications.value ?: return

        // Only checked entries are sent. If none are checked, delete still runs with an empty
        // list.
        val deleteIds = list.filter { it.isChecked }.map { it.monitorNotification.pushingId.toString() }

        delete(deleteIds)
    }

    /**
     * 恢復選取資料
     */
    fun recoverDataChecked() {
        val list = relayMonitorNotifications.value ?: return

        for (notificationData in list) {
            notificationData.isChecked = false
        }
    }

    /**
     * 讀取監測雲端資料
     */
    fun loadData(isNeedLoading: Boolean) {
        // Loading is cleared only in doOnComplete, when the service stream completes.
        isLoading.accept(isNeedLoading)

        NotificationService.instance.getNotificationList()
            .doOnComplete { isLoading.accept(false) }
            .subscribe { result ->
                result.success {
                    // Entries are ordered newest first by eventTime.
                    val monitorNotifications = it.sortedByDescending { it.eventTime }
                        .toCollection(arrayListOf())

                    // 最後一則消息時間
                    NotificationService.instance.saveLatestReadRecordTime()

                    // 加入雲端監測通知
                    val filterNotifications = monitorNotifications
                        .filter { notification -> notification.strategyId in 21..28 }
                        .toCollection(arrayListOf())
                    // The range is inclusive, so strategyId 21 and 28 go to the cloud list, while
                    // 20 and 29 stay in the main list.
                    liveDataCloudMonitorNotifications.value = toCloudMonitorNotifications(filterNotifications)

                    // 將雲端監測通知剔除
                    monitorNotifications.removeAll(filterNotifications)

                    // 最多只取前100則
                    val list = if (monitorNotifications.size > 100) {
                        // subList is a view over monitorNotifications. The map below copies it
                        // into a new list.
                        monitorNotifications.subList(0, 100)
                    }
                    else {
                        monitorNotifications
                    }
                    
                    // Each entry is wrapped in a new NotificationData, so every isChecked starts
                    // false after a reload.
                    relayMonitorNotifications.accept(list.map { NotificationData(it) }.toCollection(arrayListOf()))
                }
            }
            .addTo(disposable)
    }

    /**
     * 刪除任意的通知
     */
    private fun delete(pushIds: List<String>) {
        // to view, 開始更新
        isLoading.accept(true)

        NotificationService.instance.deleteNotification(pushIds)
            .subscribe { result ->
                result.success {
                    // to View, deleteResult
                    deleteResult.accept(it.isSuccess)

                    // Loading stays on until the reload's onComplete clears it. An error result
                    // skips this branch and is handled by the failure branch below.
                    isLoading.accept(true)

                    // On success, the result's isSuccess is emitted first, then the list is
                    // reloaded with the loading indicator on.
                    loadData(true)
                }
                // On failure, loading is turned off here, because no reload runs to clear it.
                result.failure {
                    // to View, deleteResult
                    deleteResult.accept(false)
                    isLoading.accept(false)
                }
            }
            .addTo(disposable)
    }
}
