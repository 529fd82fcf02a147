/*
 * Holds one market index quote parsed by Gson from the JSON keys named in the SerializedName
 * annotations, along with breadth counts and chart points. A caller keeps one instance per index
 * and refreshes it in place with processInfoUpdate, passing in a freshly parsed instance. That
 * copy moves only the scalar fields, so it leaves code, rowChartData and chartDataMap as they
 * were. Chart data has to be kept up by other code.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

import java.util.TreeMap

/**
 * The code is a val and processInfoUpdate never changes it, so an instance stays bound to the
 * index it was created for.
 */
open class MarketIndexInfo(@SerializedName("Commkey") val code: String) {
    // 市場收盤標記
    var isMarketClose = false
    // 通用狀態碼
    @SerializedName("StatusCode")
    var statusCode = 0
    // 查詢結果是否成功
    @SerializedName("IsSuccess")
    var isSuccess = false
    // 開盤指數
    @SerializedName("OpenPr")
    var openPrice = 0.0
    // 最高指數
    @SerializedName("HighPr")
    var highPrice = 0.0
    // 最低指數
    @SerializedName("LowPr")
    var lowPrice = 0.0
    // 平盤指數
    @SerializedName("RefPr")
    var refPrice = 0.0
    // 顯示指數
    @SerializedName("SalePr")
    var dealPrice = 0.0
    // 漲跌指數
    @SerializedName("QuoteChange")
    var upDownRatio = 0.0
    // 集中市場個股成交總值
    @SerializedName("TotalVolume")
    var totalVolume = 0L
    // 下跌家數
    @SerializedName("DownQty")
    var downQty = 0
    // 上漲家數
    @SerializedName("UpQty")
    var upQty = 0
    // 收盤跌停家數
    @SerializedName("FloorQty")
    var floorQty = 0
    // 收盤漲停家數
    @SerializedName("CeilQty")
    var ceilingQty = 0
    // 市價總買
    @SerializedName("TotalMarketBuySt")
    var totalMarketBuy = 0
    // 市價總賣
    @SerializedName("TotalMarketSellSt")
    var totalMarketSell = 0
    // 最近交易日集中市場個股成交總值
    @SerializedName("PreTotalVolume")
    var preTotalVolume = 0L
    // 通用錯誤代碼
    @SerializedName("ResponseCode")
    var responseCode = 0
    // GR Chart資訊
    @SerializedName("ChartData")
    val rowChartData = arrayListOf<ChartData>()
    // 紀錄GR Chart資訊的Map
    var chartDataMap = TreeMap<Long, ChartData>()

    /**
     * Every parameter has a default, so Kotlin also generates a no-argument constructor for this
     * point. Each SerializedName, including Volumn, must match the server key exactly, or that
     * field stays at its default.
     */
    data class ChartData(
            // 收盤價
            @SerializedName("ClosePrice")
            var closePrice: Double = 0.0,
            // 最低價
            @SerializedName("LowestPrice")
            var lowPrice: Double = 0.0,
            // 開盤價
            @SerializedName("OpenPrice")
            var openPrice: Double = 0.0,
            // 最高價
            @SerializedName("HighestPrice")
            var highPrice: Double = 0.0,
            // 資料時間
            @SerializedName("Time")
            var time: Long = 0L,
            // 成交量
            @SerializedName("Volumn")
            var volume: Long = 0L
    )

    /**
     * Values are replaced, not merged: a zero in newInfo overwrites a nonzero value here. For
     * example, a dealPrice of 17000.5 becomes 0.0 if newInfo.dealPrice is 0.0. The method is open,
     * so a subclass can override it to copy its own extra fields as well.
     */
    open fun processInfoUpdate(newInfo: MarketIndexInfo) {
        // isMarketClose has no SerializedName: the polling request sets it from the answer's
        // IsMarketClosed after this update.
        isMarketClose = newInfo.isMarketClose
        statusCode = newInfo.statusCode
        isSuccess = newInfo.isSuccess
        openPrice = newInfo.openPrice
        highPrice = newInfo.highPrice
        lowPrice = newInfo.lowPrice
        refPrice = newInfo.refPrice
        dealPrice = newInfo.dealPrice
        upDownRatio = newInfo.upDownRatio
        totalVolume = newInfo.totalVolume
        downQty = newInfo.downQty
        upQty = newInfo.upQty
        floorQty = newInfo.floorQty
        ceilingQty = newInfo.ceilingQty
        totalMarketBuy = newInfo.totalMarketBuy
        totalMarketSell = newInfo.totalMarketSell
        preTotalVolume = newInfo.preTotalVolume
        responseCode = newInfo.responseCode
    }
}
