/*
 * Holds one monitoring condition decoded from JSON, with each property bound by SerializedName to
 * its wire key, so CommKey and CommName fill targetId and targetName. Every property is mutable
 * after decoding.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

data class MonitorCondition (
        @SerializedName("ConditionId")
        var conditionId: Long,
        @SerializedName("StrategyId")
        var strategyId: Int,
        @SerializedName("StrategyType")
        var strategyType: Int,
        @SerializedName("CommKey")
        var targetId: String,
        @SerializedName("CommName")
        var targetName: String,
        @SerializedName("Description")
        var description: String,
        @SerializedName("IsActive")
        var isActive: Boolean,
        @SerializedName("HasReachedLimitation")
        var hasReachedLimitation: Boolean
)
