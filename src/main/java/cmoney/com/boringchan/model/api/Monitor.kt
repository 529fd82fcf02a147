/*
 * Monitoring condition for one commodity parsed from JSON; stockName reads CommName, strategyType
 * picks an Operator.
 */
package cmoney.com.boringchan.model.api

import com.google.gson.annotations.SerializedName

data class Monitor(
    @SerializedName("ConditionId")
    val conditionId: Long,
    @SerializedName("StrategyId")
    val strategyId: Int,
    @SerializedName("StrategyType")
    var strategyType: Int,
    @SerializedName("CommKey")
    val commKey: String,
    @SerializedName("CommName")
    val stockName: String,
    @SerializedName("Description")
    val description: String,
    @SerializedName("IsActive")
    var isActive: Boolean = true
) {

    /**
     * Body property, so equals, hashCode, toString and copy ignore it.
     */
    @SerializedName("HasReachedLimitation")
    var hasReachedLimitation = false

    /**
     * Matches strategyType to an Operator code; null for unmatched values such as 3.
     */
    fun getOperator() = Operator.values().find { strategyType == it.code }

    enum class Operator(val code: Int) {
        MORE_THAN(1),
        LESS_THAN(2)
    }
}
