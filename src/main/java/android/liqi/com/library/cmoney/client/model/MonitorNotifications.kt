/*
 * Gson-mapped wrapper that reads the notification list from the PushSet key.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

data class MonitorNotifications(@SerializedName("PushSet") var pushSet: List<MonitorNotification>)
