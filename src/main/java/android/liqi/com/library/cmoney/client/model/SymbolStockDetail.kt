/*
 * Models one stock quote packet that Gson fills from JSON by the SerializedName keys, and keeps a
 * running snapshot as later packets are merged into it. A freshly parsed packet is passed to
 * processStockDetailUpdate on the held instance. That method copies the status flags and the tick
 * side, copies any non-empty prices and volumes, and folds the packet's chart points into a
 * time-keyed map. It then hands the packet to the superclass's processQuoteUpdatePacket. Readers
 * take ordered chart points from getChartData, the tick side from tickState, and the day's range
 * as a percentage from calculateAmplitude. Prices and volumes are held as strings and parsed only
 * where a number is needed.
 */
package android.liqi.com.library.cmoney.client.model

import android.liqi.com.library.finance.model.Symbol
import android.text.format.DateFormat
import com.google.gson.annotations.SerializedName
import java.util.Date
import java.util.TreeMap

/**
 * The code argument becomes the initial value of the overridden code property, which the Commkey
 * key can then replace.
 */
class SymbolStockDetail(code: String): Symbol(code) {
    @SerializedName("ResponseCode")
    var responseCode: Int = -1

    @SerializedName("IsSuccess")
    var isSuccess = false

    @SerializedName("PackageDataType")
    var packageDataType = 0

    @SerializedName("IsCloseMarket")
    var isCloseMarket = false

    @SerializedName("StatusCode")
    var statusCode = 0

    @SerializedName("Commkey")
    override val code: String? = code

    @SerializedName("MarketTime")
    override var time: Date? = null

    @SerializedName("OpenPrice")
    override var open: String? = null

    /**
     * The packet's CeilingPrice is the session's highest trade; the limit-up price comes apart, as
     * LimitUp.
     */
    @SerializedName("CeilingPrice")
    override var high: String? = null

    @SerializedName("ClosePrice")
    override var price: String? = null

    @SerializedName("PrevClose")
    override var preclose: String? = null

    @SerializedName("LowestPrice")
    override var low: String? = null


    @SerializedName("QuoteChange")
    override var updownRatio: String? = null

    @SerializedName("PriceChange")
    override var updown: String? = null

    @SerializedName("TickQty")
    override var volume: String? = null

    @SerializedName("TotalQty")
    override var totalVolume_2: String? = null

    @SerializedName("BidQty")
    override var inVolume: String? = null

    @SerializedName("AskQty")
    override var outVolume: String? = null

    /**
     * Private, so it is read only through tickState and copied only by processStockDetailUpdate.
     */
    @SerializedName("BuyOrSell")
    private var buyOrSell: String? = null

    /**
     * Used as the base of calculateAmplitude, in place of preclose.
     */
    @SerializedName("RefPrice")
    var refPrice: String? = null

    @SerializedName("LimitDown")
    var limitDown: String? = null

    @SerializedName("LimitUp")
    var limitUp: String? = null

    @SerializedName("BuyPr1")
    override var bidPrice1: String? = null

    @SerializedName("BuyPr2")
    override var bidPrice2: String? = null

    @SerializedName("BuyPr3")
    override var bidPrice3: String? = null

    @SerializedName("BuyPr4")
    override var bidPrice4: String? = null

    @SerializedName("BuyPr5")
    override var bidPrice5: String? = null

    @SerializedName("SellPr1")
    override var askPrice1: String? = null

    @SerializedName("SellPr2")
    override var askPrice2: String? = null

    @SerializedName("SellPr3")
    override var askPrice3: String? = null

    @SerializedName("SellPr4")
    override var askPrice4: String? = null

    @SerializedName("SellPr5")
    override var askPrice5: String? = null

    @SerializedName("BuyQty1")
    override var bidVolume1: String? = null

    @SerializedName("BuyQty2")
    override var bidVolume2: String? = null

    @SerializedName("BuyQty3")
    override var bidVolume3: String? = null

    @SerializedName("BuyQty4")
    override var bidVolume4: String? = null

    @SerializedName("BuyQty5")
    override var bidVolume5: String? = null

    @SerializedName("SellQty1")
    override var askVolume1: String? = null

    @SerializedName("SellQty2")
    override var askVolume2: String? = null

    @SerializedName("SellQty3")
    override var askVolume3: String? = null

    @SerializedName("SellQty4")
    override var askVolume4: String? = null

    @SerializedName("SellQty5")
    override var askVolume5: String? = null

    /**
     * Keyed by each chart point's Time string, so points are kept in the string order of their
     * times, and a later point with the same time replaces the earlier one. String order matches
     * time order only while all time strings share one fixed-width format.
     */
    private val sortedChartData: TreeMap<String, ChartData> = TreeMap()

    fun getChartData(): ArrayList<ChartData> {
        // Returns a new list on each call, so callers may change it without touching the map. It
        // holds only points merged in by processStockDetailUpdate, not the points parsed into this
        // object's own unSortedChartData.
        return ArrayList(sortedChartData.values)
    }

    /**
     * Filled by Gson in the order received; processStockDetailUpdate reads it from the incoming
     * packet to fill sortedChartData.
     */
    @SerializedName("ChartData")
    var unSortedChartData: ArrayList<ChartData> = ArrayList()

    override fun toString(): String {
        // time is null until MarketTime has been set, and is then printed as null.
        return "SymbolStockDetail->\ntime:${time?.let { DateFormat.format("yyyy-MM-dd HH:mm", it) }}\nOpenPrice:$open\nHighestPrice:$high\nClosePrice:$price\nLowestPrice:$low\nTotalVolumn:$totalVolume\nUpdownRatio:$updownRatio"
    }

    /**
     * "0" gives IN; any other value gives OUT, including null before any packet has set it.
     */
    val tickState: TickState
        get() = when (buyOrSell) {
            "0" -> TickState.IN
            else -> TickState.OUT
        }

    /**
     * Returns the high-low spread as a percentage of refPrice, or null if any of the three values
     * is missing or not a number. For example, high "105", low "95" and refPrice "100" give 10 *
     * 100 / 100 = "10.0". A refPrice of 0 gives "Infinity", or "NaN" when high equals low.
     */
    fun calculateAmplitude(): String? {
        val high = (high)?.toDoubleOrNull()
        val low = (low)?.toDoubleOrNull()
        // preClose holds refPrice, not the preclose field.
        val preClose = (refPrice)?.toDoubleOrNull()
        return if (high != null && low != null && preClose != null) {
            (Math.abs(high - low) * 100 / preClose).toString()
        } else {
            null
        }
    }

    // Only non-empty values from the update overwrite the current ones
    fun processStockDetailUpdate(stockDetail: SymbolStockDetail) {
        // These five status fields are copied as they are, so each packet's values replace the
        // last ones even when they are defaults.
        responseCode = stockDetail.responseCode
        isSuccess = stockDetail.isSuccess
        packageDataType = stockDetail.packageDataType
        isCloseMarket = stockDetail.isCloseMarket
        statusCode = stockDetail.statusCode

        // Points with a null or empty time are dropped because they have no key, and an existing
        // point at the same time is replaced.
        stockDetail.unSortedChartData.forEach { newData ->
            if (!newData.time.isNullOrEmpty()) {
                sortedChartData[newData.time!!] = newData
            }
        }

        // Copied even when null or empty, unlike the prices below, so a packet without BuyOrSell
        // turns tickState to OUT.
        buyOrSell = stockDetail.buyOrSell

        // Open, high, low, preclose, updown, updownRatio, volume, inVolume, outVolume and time are
        // not merged in this method.
        if (!stockDetail.refPrice.isNullOrEmpty()) refPrice = stockDetail.refPrice

        if (!stockDetail.limitUp.isNullOrEmpty()) limitUp = stockDetail.limitUp

        if (!stockDetail.limitDown.isNullOrEmpty()) limitDown = stockDetail.limitDown

        if (!stockDetail.price.isNullOrEmpty()) price = stockDetail.price

        if (!stockDetail.totalVolume_2.isNullOrEmpty()) totalVolume_2 = stockDetail.totalVolume_2

        if (!stockDetail.bidPrice1.isNullOrEmpty()) bidPrice1 = stockDetail.bidPrice1

        if (!stockDetail.bidPrice2.isNullOrEmpty()) bidPrice2 = stockDetail.bidPrice2

        if (!stockDetail.bidPrice3.isNullOrEmpty()) bidPrice3 = stockDetail.bidPrice3

        if (!stockDetail.bidPrice4.isNullOrEmpty()) bidPrice4 = stockDetail.bidPrice4

        if (!stockDetail.bidPrice5.isNullOrEmpty()) bidPrice5 = stockDetail.bidPrice5

        if (!stockDetail.askPrice1.isNullOrEmpty()) askPrice1 = stockDetail.askPrice1

        if (!stockDetail.askPrice2.isNullOrEmpty()) askPrice2 = stockDetail.askPrice2

        if (!stockDetail.askPrice3.isNullOrEmpty()) askPrice3 = stockDetail.askPrice3

        if (!stockDetail.askPrice4.isNullOrEmpty()) askPrice4 = stockDetail.askPrice4

        if (!stockDetail.askPrice5.isNullOrEmpty()) askPrice5 = stockDetail.askPrice5

        if (!stockDetail.bidVolume1.isNullOrEmpty()) bidVolume1 = stockDetail.bidVolume1

        if (!stockDetail.bidVolume2.isNullOrEmpty()) bidVolume2 = stockDetail.bidVolume2

        if (!stockDetail.bidVolume3.isNullOrEmpty()) bidVolume3 = stockDetail.bidVolume3

        if (!stockDetail.bidVolume4.isNullOrEmpty()) bidVolume4 = stockDetail.bidVolume4

        if (!stockDetail.bidVolume5.isNullOrEmpty()) bidVolume5 = stockDetail.bidVolume5

        if (!stockDetail.askVolume1.isNullOrEmpty()) askVolume1 = stockDetail.askVolume1

        if (!stockDetail.askVolume2.isNullOrEmpty()) askVolume2 = stockDetail.askVolume2

        if (!stockDetail.askVolume3.isNullOrEmpty()) askVolume3 = stockDetail.askVolume3

        if (!stockDetail.askVolume4.isNullOrEmpty()) askVolume4 = stockDetail.askVolume4

        if (!stockDetail.askVolume5.isNullOrEmpty()) askVolume5 = stockDetail.askVolume5

        // Runs after this class's own fields are merged and passes the same packet to the
        // superclass.
        super.processQuoteUpdatePacket(stockDetail)
    }

    /**
     * One chart point as received; its time also serves as its key in sortedChartData, so points
     * without a time never reach getChartData.
     */
    data class ChartData(
        @SerializedName("ClosePrice")
        val closePrice: String? = null,

        @SerializedName("OpenPrice")
        val openPrice: String? = null,

        @SerializedName("HighestPrice")
        val highPrice: String? = null,

        @SerializedName("LowestPrice")
        val lowPrice: String? = null,

        @SerializedName("AveragePrice")
        val avgPrice: String? = null,

        @SerializedName("Time")
        val time: String? = null,

        @SerializedName("Volumn")
        val volume: String? = null
    )

    /**
     * Derived only from buyOrSell, through tickState.
     */
    enum class TickState {
        IN,
        OUT
    }
}
