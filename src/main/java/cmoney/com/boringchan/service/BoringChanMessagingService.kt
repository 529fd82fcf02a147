/*
 * Receives each parsed push from the base service. Monitor and cloud-monitor pushes are first
 * forwarded to NotificationService's stream, whether or not they are shown. A push with a title or
 * text then becomes a high-priority notification on a single channel, which is created before each
 * post. The tap intent carries the push's raw data map so the launch screen can rebuild the push.
 * The notification id also serves as the PendingIntent request code, so each shown push keeps its
 * own extras.
 */
package cmoney.com.boringchan.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.liqi.com.library.cmoney.client.service.UserService
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import cmoney.com.boringchan.App
import cmoney.com.boringchan.R
import cmoney.com.boringchan.utils.Constant
import cmoney.com.boringchan.utils.Enums
import cmoney.com.boringchan.view.launch.LaunchActivity

import com.privovio.notify_library.callback.IGetUserData
import com.privovio.notify_library.fcm.CMoneyBaseMessagingService
import com.privovio.notify_library.util.NotificationClickCountUtil
import com.privovio.notify_library.variable.CommonNotification
import com.google.firebase.messaging.RemoteMessage

/**
 * The app's FCM service. The base class counts arrivals and registers the push tokens; here each
 * push is posted as a notification whose tap opens LaunchActivity with the push's extras (the
 * keys CommonNotification reads, and the click-count extras), and monitor pushes tell
 * NotificationService that the notification list has changed.
 */
class BoringChanMessagingService : CMoneyBaseMessagingService() {

    companion object {
        private const val CHANNEL_ID = "boringchan_push"
    }

    /**
     * Gives the base class the current user's auth token and guid from UserService, which are
     * empty when they are null, plus the fixed app id and notify server URL. A new object is built
     * on every call.
     */
    override fun getUserData(): IGetUserData = object : IGetUserData {
        override fun getAuthToken(): String = UserService.instance.authToken.orEmpty()

        override fun getGuid(): String = UserService.instance.guid.orEmpty()

        override fun getAppId(): Int = Constant.appID

        override fun getServerUrl(): String = Constant.notifyServerUrl
    }

    /**
     * Only keeps the newest token in App.fcmDeviceToken; nothing else is done with it here.
     */
    override fun dealNewToken(newToken: String) {
        App.fcmDeviceToken = newToken
    }

    override fun dealWithCommonNotification(notification: CommonNotification, message: RemoteMessage) {
        // The target type is turned into text and compared with each enum entry's value.
        val targetType = notification.getTargetType().toString()
        if (targetType == Enums.NotificationTargetType.Monitor.value ||
            targetType == Enums.NotificationTargetType.CloudMonitor.value) {
            // This is forwarded before the empty check, so data-only monitor pushes still reach
            // NotificationService's subscribers.
            NotificationService.instance.onRemoteMessageReceived(message)
        }

        // A push with neither title nor text is data only: nothing to show.
        if (notification.getTitle().isEmpty() && notification.getMessage().isEmpty()) return

        val intent = Intent(this, LaunchActivity::class.java).apply {
            // NEW_TASK is required to start an activity from a service context. CLEAR_TASK drops
            // any existing task, so the tap restarts the app at LaunchActivity.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            // LaunchActivity reads these back as a CommonNotification
            message.data.forEach { (key, value) -> putExtra(key, value) }
            NotificationClickCountUtil.addSnExtraValue(this, notification, getUserData().getAppId())
            // A cloud-monitor push opens the cloud monitor notifications
            if (targetType == Enums.NotificationTargetType.CloudMonitor.value) {
                // The value is an enum constant, so it is stored as a Serializable extra.
                putExtra("BundleKey:ShortCut", Enums.ShortCutDestination.CloudMonitorNotification)
            }
        }
        // A serial number of 0 falls back to the current time truncated to Int, so such a push
        // gets a fresh id and never replaces an earlier one. A non-zero sn reused by a later push
        // replaces that notification and, through FLAG_UPDATE_CURRENT, its intent extras.
        val notificationId = notification.getSn().takeIf { it != 0 } ?: System.currentTimeMillis().toInt()
        // Android 12 and later require a mutability flag. FLAG_UPDATE_CURRENT overwrites the
        // extras of an existing PendingIntent that has the same request code.
        val pendingIntent = PendingIntent.getActivity(
            this,
            notificationId,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Creating a channel that already exists does not change its importance, so calling this
        // before every post only sets it up once.
        createChannel()
        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(applicationInfo.icon.takeIf { it != 0 } ?: android.R.drawable.stat_notify_chat)
            .setContentTitle(notification.getTitle())
            .setContentText(notification.getMessage())
            .setStyle(NotificationCompat.BigTextStyle().bigText(notification.getMessage()))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
        // Notifying with an id that is already showing replaces that notification.
        NotificationManagerCompat.from(this).notify(notificationId, builder.build())
    }

    private fun createChannel() {
        // Channels exist only from Android 8.0 on; earlier versions use the builder's priority
        // instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val channel = NotificationChannel(
            CHANNEL_ID,
            getString(R.string.monitor_notification),
            NotificationManager.IMPORTANCE_HIGH
        )
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
    }
}
