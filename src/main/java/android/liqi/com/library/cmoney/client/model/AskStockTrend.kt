/*
 * Ask count and flags for one stockId, defaulting to zero, false or empty.
 */
package android.liqi.com.library.cmoney.client.model

data class AskStockTrend(
    val askAmount: Int = 0,
    val isAsked: Boolean = false,
    val canAsk: Boolean = false,
    val stockId: String = "",
    val isFree: Boolean = false
)
