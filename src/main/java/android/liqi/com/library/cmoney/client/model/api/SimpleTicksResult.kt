/*
 * Holds the parsed form of a tick-quote response: Gson fills the outer class from the JSON object
 * by the names in the SerializedName annotations, and each element of its TickInfoSet array
 * becomes one nested tick. Callers read the success flag, response code and message, and the
 * market-closed flag beside the list.
 */
package android.liqi.com.library.cmoney.client.model.api

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin generates a no-argument constructor, and keys missing
 * from the JSON keep false, 0, an empty string or an empty list.
 */
data class SimpleTicksResult(
    @SerializedName("IsMarketClosed")
    var isMarketClosed: Boolean = false,
    @SerializedName("IsSuccess")
    var isSuccess: Boolean = false,
    @SerializedName("ResponseCode")
    var responseCode: Int = 0,
    @SerializedName("ResponseMsg")
    var responseMsg: String = "",
    @SerializedName("TickInfoSet")
    val ticks: ArrayList<SimpleTick> = arrayListOf()
) {
    /**
     * Prices, changes and volumes are kept as the strings received, and only tickTime is read as a
     * Long, so callers must convert the other values before any arithmetic.
     */
    data class SimpleTick(
        @SerializedName("Commkey")
        var code: String,
        @SerializedName("DealPrice")
        var dealPrice: String,
        @SerializedName("RefPrice")
        var refPrice: String,
        @SerializedName("PriceChange")
        var priceChange: String,
        @SerializedName("QuoteChange")
        var quoteChange: String,
        @SerializedName("TotalVolume")
        var totalVolume: String,
        @SerializedName("SingleVolume")
        var singleVolume: String,
        @SerializedName("LimitDown")
        var limitDown: String,
        @SerializedName("LimitUp")
        var limitUp: String,
        @SerializedName("StatusCode")
        var statusCode: String,
        @SerializedName("PackageDataType")
        var packageDataType: String,
        @SerializedName("TickTime")
        var tickTime: Long,
        @SerializedName("BuyOrSell")
        var buyOrSell: String,
        @SerializedName("OpenPrice")
        var openPrice: String,
        @SerializedName("HighestPrice")
        var highestPrice: String,
        @SerializedName("LowestPrice")
        var lowestPrice: String,
        @SerializedName("InvestorStatus")
        var investorStatus: String
    )
}
