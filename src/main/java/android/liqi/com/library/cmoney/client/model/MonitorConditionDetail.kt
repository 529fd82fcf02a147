/*
 * Gson-mapped monitor condition that keeps a strategy id and a raw operator code inside Info. The
 * accessors turn those integers into enums. Which operator code is stored depends on the active
 * strategy, so a change of strategy re-maps the operator.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

data class MonitorConditionDetail(
    @SerializedName("ConditionId") var conditionId: Long = UNDEFINED_CONDITION_ID,
    @SerializedName("StrategyId") var strategyId: Int = StrategyType.PRICE.code,
    @SerializedName("CommKey") var targetId: String = "",
    @SerializedName("Information") var info: Info = Info(),
    var targetName: String = ""
) {
    companion object {
        /**
         * Zero is the constructor default and marks a condition that has no server id yet.
         */
        const val UNDEFINED_CONDITION_ID = 0L
    }

    enum class StrategyType(val code: Int) {
        AVERAGE(
            3
        ),
        PRICE(
            1
        )
    }

    enum class Operator(val averageCode: Int, val priceCode: Int) {
        BIGGER(
            1,
            0
        ),
        SMALLER(
            2,
            3
        )
    }

    fun getStrategyType(): StrategyType = when(strategyId) {
        StrategyType.AVERAGE.code -> StrategyType.AVERAGE
        else -> StrategyType.PRICE
    }

    /**
     * strategyId changes first while info.operator still holds the old strategy's code;
     * getOperator accepts both code sets, so PRICE operator 0 becomes AVERAGE operator 1.
     */
    fun setStrategyType(type: StrategyType) {
        strategyId = type.code
        // Re-map the stored operator code to the new strategy's code set
        setOperator(getOperator())
    }

    /**
     * Codes 0 and 1 read as BIGGER, and every other code, including 2, 3 or unknown values, reads
     * as SMALLER.
     */
    fun getOperator(): Operator = when (info.operator) {
        Operator.BIGGER.averageCode,
        Operator.BIGGER.priceCode -> Operator.BIGGER
        else -> Operator.SMALLER
    }

    fun setOperator(operator: Operator) {
        when (getStrategyType()) {
            StrategyType.AVERAGE -> info.operator = operator.averageCode
            StrategyType.PRICE -> info.operator = operator.priceCode
        }
    }

    data class Info(
        @SerializedName("Operator") var operator: Int = 0,
        @SerializedName("DealPrice") var price: Double = 0.0,
        @SerializedName("Period") var period: Int = 0,
        @SerializedName("Ma") var ma: Int = 20
    )
}
