package com.privovio.kotlinbackendlib.Response

import com.privovio.kotlinbackendlib.Variable.RealTimeChartData
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * Gson model for one instant quote snapshot; every price and quantity is kept as the raw string
 * sent, defaulting to "0" when the field is absent.
 */
class StockInstantDataResponse : BaseResponse(), Cloneable {
    @SerializedName("ChartData")
    var ChartData: ArrayList<RealTimeChartData>? = null

    /**
     * The JSON key is IsCloseMarket while the property says IsMarketClosed, so renaming the
     * annotation breaks parsing.
     */
    @SerializedName("IsCloseMarket")
    var IsMarketClosed = false

    @SerializedName("PackageDataType")
    var PackageDataType = 0

    @SerializedName("StatusCode")
    var StatusCode = 0

    /**
     * 0.toString() yields "0", so consumers never see null here unless the JSON carries an
     * explicit null.
     */
    @SerializedName("MarketTime")
    var MarketTime = 0.toString()

    @SerializedName("RefPrice")
    var RefPrice = 0.toString()

    @SerializedName("PrevClose")
    var PrevClose = 0.toString()

    @SerializedName("ClosePrice")
    var ClosePrice = 0.toString()

    @SerializedName("PriceChange")
    var PriceChange = 0.toString()

    @SerializedName("QuoteChange")
    var QuoteChange = 0.toString()

    @SerializedName("OpenPrice")
    var OpenPrice = 0.toString()

    @SerializedName("CeilingPrice")
    var CeilingPrice = 0.toString()

    @SerializedName("LowestPrice")
    var LowestPrice = 0.toString()

    @SerializedName("TickQty")
    var TickQty = 0.toString()

    @SerializedName("TotalQty")
    var TotalQty = 0.toString()

    /**
     * Levels 1 to 5 of the order book; BuyPrN pairs with BuyQtyN, and SellPrN with SellQtyN.
     */
    @SerializedName("BuyPr1")
    var BuyPr1 = 0.toString()

    @SerializedName("BuyPr2")
    var BuyPr2 = 0.toString()

    @SerializedName("BuyPr3")
    var BuyPr3 = 0.toString()

    @SerializedName("BuyPr4")
    var BuyPr4 = 0.toString()

    @SerializedName("BuyPr5")
    var BuyPr5 = 0.toString()

    @SerializedName("BuyQty1")
    var BuyQty1 = 0.toString()

    @SerializedName("BuyQty2")
    var BuyQty2 = 0.toString()

    @SerializedName("BuyQty3")
    var BuyQty3 = 0.toString()

    @SerializedName("BuyQty4")
    var BuyQty4 = 0.toString()

    @SerializedName("BuyQty5")
    var BuyQty5 = 0.toString()

    @SerializedName("SellPr1")
    var SellPr1 = 0.toString()

    @SerializedName("SellPr2")
    var SellPr2 = 0.toString()

    @SerializedName("SellPr3")
    var SellPr3 = 0.toString()

    @SerializedName("SellPr4")
    var SellPr4 = 0.toString()

    @SerializedName("SellPr5")
    var SellPr5 = 0.toString()

    @SerializedName("SellQty1")
    var SellQty1 = 0.toString()

    @SerializedName("SellQty2")
    var SellQty2 = 0.toString()

    @SerializedName("SellQty3")
    var SellQty3 = 0.toString()

    @SerializedName("SellQty4")
    var SellQty4 = 0.toString()

    @SerializedName("SellQty5")
    var SellQty5 = 0.toString()

    @SerializedName("LimitUp")
    var LimitUp = 0.toString()

    @SerializedName("LimitDown")
    var LimitDown = 0.toString()

    @SerializedName("BidQty")
    var BidQty = 0.toString()

    @SerializedName("AskQty")
    var AskQty = 0.toString()

    /**
     * Shallow copy: the clone shares the same ChartData list, so mutating that list affects both
     * objects.
     */
    public override fun clone(): StockInstantDataResponse {
        return super.clone() as StockInstantDataResponse
    }

}
