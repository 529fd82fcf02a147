/*
 * Keeps a badge text relay that each count request replaces. Every push from the notification
 * service triggers loadUnreadCount, which fetches the list and counts the entries newer than the
 * stored read time. It then posts that count, or an empty string.
 */
package cmoney.com.boringchan.viewModel

import cmoney.com.boringchan.service.NotificationService

import com.github.kittinunf.result.success
import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.rxkotlin.addTo

/**
 * The monitor tab's host page: the badge on its notification button counts the notifications
 * that came after the newest one the member has read.
 */
class MonitorMainViewModel : BaseViewModel() {

    /** The unread count as the badge shows it; empty when nothing is unread. */
    val unreadNotificationCount: BehaviorRelay<String> = BehaviorRelay.createDefault("")

    init {
        // 推播進來時重新計算
        NotificationService.instance.remoteMessages
            .subscribe { loadUnreadCount() }
            .addTo(disposable)
    }

    /**
     * Counted each time the monitor tab shows (MonitorMainFragment) and on a push. A member who
     * has read nothing yet has every notification unread. A failed request leaves the badge as it
     * was.
     */
    fun loadUnreadCount() {
        NotificationService.instance.getNotificationList()
            .subscribe { result ->
                result.success { notifications ->
                    val readTime = NotificationService.instance.latestReadRecordTime
                    // Entries without an event time are never counted; e.g. a read time of 10:00
                    // with events at 9:00, 10:00 and 11:00 gives 1, since after is strict.
                    val count = notifications.count { notification ->
                        val eventTime = notification.eventTime
                        eventTime != null && (readTime == null || eventTime.after(readTime))
                    }
                    unreadNotificationCount.accept(if (count > 0) count.toString() else "")
                }
            }
            .addTo(disposable)
    }
}
