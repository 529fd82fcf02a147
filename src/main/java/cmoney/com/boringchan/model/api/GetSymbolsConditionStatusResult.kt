/*
 * Result of a status query: market-closed and success flags, an overall code, per-condition
 * statuses.
 */
package cmoney.com.boringchan.model.api

data class GetSymbolsConditionStatusResult(
    var isMarketClosed: Boolean = false,
    var isSuccess: Boolean = false,
    var allStatusCode: Int = 0,
    val filterConditionsStatus: ArrayList<FilterConditionsStatus>
)
