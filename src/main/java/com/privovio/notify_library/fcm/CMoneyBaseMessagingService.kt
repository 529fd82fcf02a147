/*
 * Receives Firebase messages and token changes and queues background work that reports them to the
 * notification server. For an incoming message with a nonzero sn, it reports the arrival using the
 * cached push token, and first fetches and caches the token from Firebase when none is stored.
 * Every message is then passed to the subclass through dealWithCommonNotification. On a new token
 * it caches the token and queues guest registration, plus member registration when the guid and
 * auth token are both non-blank. Subclasses provide user data through getUserData and can see each
 * new token through dealNewToken.
 */
package com.privovio.notify_library.fcm

import android.util.Log
import com.privovio.notify_library.callback.IGetUserData
import com.privovio.notify_library.util.NotifySharedPreferenceManager
import com.privovio.notify_library.variable.CommonNotification
import com.privovio.notify_library.worker.AddArriveCountWorker
import com.privovio.notify_library.worker.AddGuestTokenWorker
import com.privovio.notify_library.worker.AddMemberTokenWorker
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

abstract class CMoneyBaseMessagingService : FirebaseMessagingService() {

    companion object {
        private val TAG = "FirebaseMeeage"
    }

    abstract fun getUserData() : IGetUserData

    /**
     * Final so subclasses cannot skip the arrival report; they handle the message content in
     * dealWithCommonNotification instead.
     */
    final override fun onMessageReceived(message: RemoteMessage) {
        val tempNotification = CommonNotification(message)
        // A message whose sn is 0 is not counted as arrived, but it is still passed to the
        // subclass below.
        if (tempNotification.getSn() != 0) {
            val notificationToken = NotifySharedPreferenceManager.getInstance(applicationContext).notificationToken
            if (notificationToken.isBlank()) {
                // No cached token yet: fetch it from Firebase, cache it, then report the arrival
                FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener(OnSuccessListener<InstanceIdResult> {
                    instanceIdResult ->
                    val token = instanceIdResult.token
                    NotifySharedPreferenceManager.getInstance(applicationContext).notificationToken = token
                    addArriveCount(tempNotification, token)
                })
            } else {
                addArriveCount(tempNotification, notificationToken)
            }

        }
        // Runs for every message without waiting for the token fetch, so the arrival report may be
        // queued after the subclass has already handled the message.
        dealWithCommonNotification(tempNotification, message)
    }

    /**
     * Reads user data at the moment it is called, so a report delayed by the token fetch uses the
     * server URL and app id current at that time.
     */
    private fun addArriveCount(notification: CommonNotification, pushToken: String) {
        val userData = getUserData()
        val nowServerUrl = userData.getServerUrl()
        AddArriveCountWorker.enqueueNewRequest(applicationContext,
                nowServerUrl,
                notification.getSn(), pushToken,
                userData.getAppId(),notification.getTargetType(), notification.getCommonTargetType(),
                notification.getTitle(),notification.getMessage())
    }

    final override fun onNewToken(newToken: String) {
        Log.d(TAG, "new notifyToken: $newToken")
        // Called before the blank check, so subclasses also receive blank tokens.
        dealNewToken(newToken)
        if (newToken.isBlank()) return
        // Cached first so that onMessageReceived can read it later without asking Firebase again.
        NotifySharedPreferenceManager.getInstance(applicationContext).notificationToken = newToken
        val userData = getUserData()
        var nowServerUrl = userData.getServerUrl()
        val appId = userData.getAppId()
        AddGuestTokenWorker.enqueueNewRequest(applicationContext,
                nowServerUrl,
                appId, newToken)

        // Guest registration is queued in every case; member registration needs both a guid and an
        // auth token.
        if(!userData.getGuid().isBlank()
                && !userData.getAuthToken().isBlank()) {
            AddMemberTokenWorker.enqueueNewRequest(applicationContext,
                    nowServerUrl,
                    appId,
                    userData.getGuid(),
                    userData.getAuthToken(),
                    newToken)
        }
    }

    /**
     * Does nothing by default; subclasses may override it to see each token.
     */
    protected open fun dealNewToken(newToken: String) {

    }

    abstract fun dealWithCommonNotification(notification: CommonNotification, message: RemoteMessage)

}
