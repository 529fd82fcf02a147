/*
 * Mutable quote for one stock code; all other fields default to zero or empty, so it can be
 * created first and filled in later.
 */
package android.liqi.com.library.cmoney.client.model

data class StockPriceVolume(
    val code: String,
    var price: Double = 0.0,
    var upDownRatio: Double = 0.0,
    var totalVolume: Int = 0,
    var refPrice: Double = 0.0,
    var limitUpPrice: Double = 0.0,
    var limitDownPrice: Double = 0.0,
    var name: String = "",
    var AVGOL5: Double = 0.0,
    var dealAmount: Long = 0
)
