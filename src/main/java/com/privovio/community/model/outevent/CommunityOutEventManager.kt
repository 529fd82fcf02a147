/*
 * Delivers the community's out-events through LocalBroadcastManager, so they stay inside the app's
 * process. The host registers a CommunityOutEventReceiver, library code calls send with one of the
 * two actions, and the receiver dispatches by action. Each register needs an unregister with the
 * same receiver instance.
 */
package com.privovio.community.model.outevent

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * Hands the community's events to the receiver the host registered, inside the app only.
 */
object CommunityOutEventManager {
    internal const val ACTION_VIDEO_NO_AUTH = "com.privovio.community.VIDEO_NO_AUTH"
    internal const val ACTION_WRITING_NO_AUTH = "com.privovio.community.WRITING_NO_AUTH"

    fun register(context: Context, receiver: CommunityOutEventReceiver) {
        // The filter lists exactly the actions onReceive handles, so a receiver registered here
        // gets only those two.
        LocalBroadcastManager.getInstance(context).registerReceiver(
            receiver,
            IntentFilter().apply {
                addAction(ACTION_VIDEO_NO_AUTH)
                addAction(ACTION_WRITING_NO_AUTH)
            }
        )
    }

    fun unregister(context: Context, receiver: CommunityOutEventReceiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
    }

    internal fun send(context: Context, action: String) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(action))
    }
}
