/*
 * A lazily created singleton that wraps two Client posts: one fetches the list and one deletes
 * entries. It remembers the newest event time of the last successful fetch and persists it as
 * epoch milliseconds when saveLatestReadRecordTime is called. Incoming pushes are relayed from the
 * messaging service through a PublishSubject, so subscribers see only pushes that arrive after
 * they subscribe. The read time lives in StorageCacheManager and so survives clear(), while the
 * fetched time lives only in the instance.
 */
package cmoney.com.boringchan.service

import android.liqi.com.library.cmoney.client.model.MonitorNotification
import android.liqi.com.library.cmoney.client.network.Client
import android.liqi.com.library.manager.SharedManager
import android.liqi.com.library.utility.StorageCacheManager

import cmoney.com.boringchan.model.api.ApiResult
import cmoney.com.boringchan.network.request.DeleteNotificationRequest
import cmoney.com.boringchan.network.request.GetNotificationListRequest
import cmoney.com.boringchan.utils.Constant

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.success
import com.google.firebase.messaging.RemoteMessage

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject

import java.util.Date

/**
 * The member's monitor notifications (the pushes the BoringChan service keeps for them): the
 * list, deleting some, the time up to which they have been read, and the pushes arriving now.
 * Registered with SharedManager, so a logout drops it and the next access builds a fresh one.
 */
class NotificationService private constructor() : SharedManager.SharedProtocol {

    companion object {
        private var privateInstance: NotificationService? = null

        /**
         * Creates the instance on first use and adds it to SharedManager only then, so it is
         * registered once per lifetime.
         */
        fun getInstance(): NotificationService {
            if (privateInstance == null) {
                privateInstance = NotificationService()
                SharedManager.instance.sharedInstances.add(privateInstance!!)
            }
            return privateInstance!!
        }

        // The same instance as getInstance(); its getter has a JVM name of its own so the two do
        // not clash.
        val instance: NotificationService
            @JvmName("sharedInstance") get() = getInstance()
    }

    /**
     * Lazy, so Client.instance is not touched until the first request.
     */
    private val client: Client by lazy {
        Client.instance
    }

    /**
     * A PublishSubject keeps no past items, so a push that arrives while nobody subscribes is not
     * replayed later.
     */
    private val remoteMessageSubject = PublishSubject.create<RemoteMessage>()

    /** Each push as it arrives (BoringChanMessagingService), on the main thread. */
    val remoteMessages: Observable<RemoteMessage> =
        remoteMessageSubject.observeOn(AndroidSchedulers.mainThread())

    // The newest event time of the list last fetched.
    private var latestNotificationTime: Date? = null

    /** The event time of the newest notification the member has seen, or null if none yet. */
    val latestReadRecordTime: Date?
        get() = StorageCacheManager.getString(Constant.StorageKey.LatestNotificationReadTime)
            ?.toLongOrNull()
            ?.let { Date(it) }

    /**
     * The time is recorded in doOnNext, so it changes only when the returned Observable is
     * subscribed. A failure leaves the previous time in place. A successful empty list, or one
     * with no event times, sets it to null, so a later save stores nothing.
     */
    fun getNotificationList(): Observable<Result<ArrayList<MonitorNotification>, FuelError>> {
        return client.post(GetNotificationListRequest())
            .doOnNext { result ->
                result.success { list ->
                    latestNotificationTime = list.mapNotNull { it.eventTime }.maxOrNull()
                }
            }
    }

    /**
     * All ids go in one request, and the remembered latest time is not touched.
     */
    fun deleteNotification(pushIds: List<String>): Observable<Result<ApiResult, FuelError>> {
        return client.post(DeleteNotificationRequest(pushIds))
    }

    /**
     * Marks the notifications fetched last as read: stores the newest one's event time. Nothing is
     * stored before a list has been fetched.
     */
    fun saveLatestReadRecordTime() {
        val time = latestNotificationTime ?: return
        // The text is decimal epoch milliseconds, which latestReadRecordTime parses back with
        // toLongOrNull.
        StorageCacheManager.putString(Constant.StorageKey.LatestNotificationReadTime, time.time.toString())
    }

    fun onRemoteMessageReceived(message: RemoteMessage) {
        // Called on the FCM service's thread; remoteMessages moves delivery to the main thread.
        remoteMessageSubject.onNext(message)
    }

    override fun clear() {
        // Only forgets the singleton. The stored read time stays in storage, and anyone still
        // holding this object keeps using an instance that getInstance no longer returns.
        privateInstance = null
    }
}
