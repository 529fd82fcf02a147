/*
 * Models one stock quote snapshot that Gson fills from a JSON reply, matching each property by its
 * SerializedName key. Price and quantity values are kept as strings, and each starts as "0", so a
 * key missing from the reply reads as "0" rather than null. clone returns a second instance
 * carrying the same values.
 */
package com.privovio.kotlinbackendlib.Response

import com.privovio.kotlinbackendlib.Variable.RealTimeChartData
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class StockInstantDataResponse : BaseResponse(), Cloneable {
    /**
     * Stays null unless the reply carries a ChartData array.
     */
    @SerializedName("ChartData")
    var chartData: ArrayList<RealTimeChartData>? = null

    @SerializedName("IsCloseMarket")
    var isMarketClosed = false

    @SerializedName("PackageDataType")
    var packageDataType = 0

    @SerializedName("StatusCode")
    var statusCode = 0

    @SerializedName("MarketTime")
    var marketTime = 0.toString()

    @SerializedName("RefPrice")
    var refPrice = 0.toString()

    @SerializedName("PrevClose")
    var prevClose = 0.toString()

    @SerializedName("ClosePrice")
    var closePrice = 0.toString()

    @SerializedName("PriceChange")
    var priceChange = 0.toString()

    @SerializedName("QuoteChange")
    var quoteChange = 0.toString()

    @SerializedName("OpenPrice")
    var openPrice = 0.toString()

    @SerializedName("CeilingPrice")
    var ceilingPrice = 0.toString()

    @SerializedName("LowestPrice")
    var lowestPrice = 0.toString()

    @SerializedName("TickQty")
    var tickQty = 0.toString()

    @SerializedName("TotalQty")
    var totalQty = 0.toString()

    /**
     * Buy and sell levels run from 1 to 5, and the price at level n pairs with the quantity at the
     * same n, so BuyPr2 goes with BuyQty2.
     */
    @SerializedName("BuyPr1")
    var buyPr1 = 0.toString()

    @SerializedName("BuyPr2")
    var buyPr2 = 0.toString()

    @SerializedName("BuyPr3")
    var buyPr3 = 0.toString()

    @SerializedName("BuyPr4")
    var buyPr4 = 0.toString()

    @SerializedName("BuyPr5")
    var buyPr5 = 0.toString()

    @SerializedName("BuyQty1")
    var buyQty1 = 0.toString()

    @SerializedName("BuyQty2")
    var buyQty2 = 0.toString()

    @SerializedName("BuyQty3")
    var buyQty3 = 0.toString()

    @SerializedName("BuyQty4")
    var buyQty4 = 0.toString()

    @SerializedName("BuyQty5")
    var buyQty5 = 0.toString()

    @SerializedName("SellPr1")
    var sellPr1 = 0.toString()

    @SerializedName("SellPr2")
    var sellPr2 = 0.toString()

    @SerializedName("SellPr3")
    var sellPr3 = 0.toString()

    @SerializedName("SellPr4")
    var sellPr4 = 0.toString()

    @SerializedName("SellPr5")
    var sellPr5 = 0.toString()

    @SerializedName("SellQty1")
    var sellQty1 = 0.toString()

    @SerializedName("SellQty2")
    var sellQty2 = 0.toString()

    @SerializedName("SellQty3")
    var sellQty3 = 0.toString()

    @SerializedName("SellQty4")
    var sellQty4 = 0.toString()

    @SerializedName("SellQty5")
    var sellQty5 = 0.toString()

    @SerializedName("LimitUp")
    var limitUp = 0.toString()

    @SerializedName("LimitDown")
    var limitDown = 0.toString()

    @SerializedName("BidQty")
    var bidQty = 0.toString()

    @SerializedName("AskQty")
    var askQty = 0.toString()

    /**
     * Narrows the inherited clone result to this type so callers need no cast; the class's
     * Cloneable marker is what lets the inherited Object clone run instead of throwing
     * CloneNotSupportedException.
     */
    public override fun clone(): StockInstantDataResponse {
        return super.clone() as StockInstantDataResponse
    }

}
