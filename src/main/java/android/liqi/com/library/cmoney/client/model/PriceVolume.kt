/*
 * Holds one stock's quote keyed by the required stockID; open, highest and lowest prices are
 * Doubles defaulting to zero, and every other field is a string defaulting to empty.
 */
package android.liqi.com.library.cmoney.client.model

data class PriceVolume(
    val stockID: String,
    var stockName: String = "",
    var lastPrice: String = "",
    var fluctuation: String = "",
    var AVGOL5: String = "",
    var totalVolume: String = "",

    var closePrice: String = "",
    var limitUpPrice: String = "",
    var limitDownPrice: String = "",
    var openPrice: Double = 0.toDouble(),
    var highestPrice: Double = 0.toDouble(),
    var lowestPrice: Double = 0.toDouble()
)
