/*
 * Carries one international quote tick from Gson, with prices as Int, times and volume as Long,
 * and intraday points in chartData. clone gives callers a copy to work on.
 */
package com.privovio.kotlinbackendlib.Response

import com.privovio.kotlinbackendlib.Variable.RealTimeChartData
import com.google.gson.annotations.SerializedName

class GetInternationalTickResponse: BaseResponse(), Cloneable {

    @SerializedName("EndTime")
    var endTime = 0L
    /**
     * The CeilingPrice key fills highestPrice.
     */
    @SerializedName("CeilingPrice")
    var highestPrice = 0
    @SerializedName("LowestPrice")
    var lowestPrice = 0
    @SerializedName("MarketTime")
    var marketTime = 0L
    @SerializedName("OpenPrice")
    var openPrice = 0
    @SerializedName("PrevClose")
    var prevClose = 0
    @SerializedName("PriceChange")
    var priceChange = 0
    @SerializedName("QuoteChange")
    var quoteChange = 0.0
    @SerializedName("SalePr")
    var salePrice = 0
    @SerializedName("StartTime")
    var startTime = 0L
    @SerializedName("StatusCode")
    var statusCode = 0
    @SerializedName("TotalQty")
    var totalQty = 0L
    @SerializedName("Commkey")
    var commKey = ""
    /**
     * Unlike the other prices, RefPr is kept as a string.
     */
    @SerializedName("RefPr")
    var refPrice = ""
    @SerializedName("ChartData")
    var chartData: List<RealTimeChartData> = ArrayList()
    /**
     * Object.clone copies fields shallowly, so both objects share the same chartData list and its
     * elements. Reassigning chartData on one leaves the other unchanged.
     */
    public override fun clone(): GetInternationalTickResponse {
        return super.clone() as GetInternationalTickResponse
    }
}
