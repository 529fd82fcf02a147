/*
 * Models one international stock real-time quote response as Gson reads it: the outer fields carry
 * the call's success flag, response code, message and status code, and the nested Tick carries the
 * quote itself. The tick property has no SerializedName, so it is filled from a JSON key named
 * exactly "tick".
 */
package android.liqi.com.library.cmoney.client.model.api

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * 國際股票即時報價
 *
 */
data class InternationalTickResult(
        @SerializedName("IsSuccess")
        var isSuccess: Boolean = false,

        @SerializedName("ResponseCode")
        var responseCode: Int = 0,

        @SerializedName("ResponseMsg")
        var responseMsg:String = "",

        @SerializedName("StatusCode")
        var statusCode:String,

        val tick: Tick
){
    /**
     * Renames several JSON keys, for example CeilingPrice to highestPrice, TotalQty to totalVolume
     * and Commkey to code. All prices and volumes stay as strings, so callers must parse them
     * before any arithmetic.
     */
    data class Tick(

            @SerializedName("Commkey")
            var code:String,

            @SerializedName("PrevClose")
            var prevClose:String,

            @SerializedName("MarketTime")
            var tickTime: Date,

            @SerializedName("RefPr")
            var refPrice:String,

            @SerializedName("SalePr")
            var salePrice:String,

            @SerializedName("PriceChange")
            var priceChange:String,

            @SerializedName("QuoteChange")
            var quoteChange:String,

            @SerializedName("OpenPrice")
            var openPrice:String,

            @SerializedName("CeilingPrice")
            var highestPrice:String,

            @SerializedName("LowestPrice")
            var lowestPrice:String,

            @SerializedName("TotalQty")
            var totalVolume:String
    )
}
