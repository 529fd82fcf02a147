// Stands for the support library's LocalBroadcastManager (com.android.support is not served), which
// the Facebook SDK calls to tell the app of a new access token or profile; it hands on to androidx's.
package android.support.v4.content

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

class LocalBroadcastManager private constructor(
    private val manager: androidx.localbroadcastmanager.content.LocalBroadcastManager
) {
    fun registerReceiver(receiver: BroadcastReceiver, filter: IntentFilter) = manager.registerReceiver(receiver, filter)

    fun unregisterReceiver(receiver: BroadcastReceiver) = manager.unregisterReceiver(receiver)

    fun sendBroadcast(intent: Intent): Boolean = manager.sendBroadcast(intent)

    companion object {
        @JvmStatic
        fun getInstance(context: Context) =
            LocalBroadcastManager(androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context))
    }
}
