/*
 * Gson-mapped push notification that refers back to a monitor condition through strategyId,
 * targetId and conditionId; eventTime is read from the "EeventTime" key and is nullable with no
 * default.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

import java.util.Date

data class MonitorNotification(
    @SerializedName("PushingId") var pushingId: Long = 0L,
    @SerializedName("Title") var title: String = "",
    @SerializedName("Description") var description: String = "",
    @SerializedName("EeventTime") var eventTime: Date?,
    @SerializedName("StrategyId") var strategyId: Int = 0,
    @SerializedName("Commkey") var targetId: String = "",
    @SerializedName("ConditionId") var conditionId: Long = 0L
)
