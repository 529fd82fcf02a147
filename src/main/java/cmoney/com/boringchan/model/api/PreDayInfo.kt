/*
 * Holds a stock's identifier and name, plus a volume that may be null.
 */
package cmoney.com.boringchan.model.api

data class PreDayInfo(
    val stockId: String,
    val stockName: String,
    val volume: Long?
)
