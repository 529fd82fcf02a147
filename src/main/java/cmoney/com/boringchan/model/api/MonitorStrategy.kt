/*
 * Models the settings of each stock monitoring strategy as a sealed hierarchy that Gson maps to
 * and from JSON. Each data class passes its own Scope to the base class, so code holding a
 * MonitorStrategy can branch on the subclass type or on scope.strategyId, which runs from 1 to 15.
 * The shared enums (Operator, DateRange, KLine, MA) and the enums nested in a strategy fix how
 * each choice is written, through @SerializedName on every constant. The constructor defaults give
 * a complete setting for each strategy without further input. Extension properties at the end turn
 * several of these enums into display text from string resources.
 */
package cmoney.com.boringchan.model.api

import cmoney.com.boringchan.App
import cmoney.com.boringchan.R
import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * 監控策略分項
 */
sealed class MonitorStrategy(val scope: Scope) {

    /**
     * 監控策略分項
     */
    enum class Scope(val strategyId: Int, val strategyName: String) {

        /**
         * 到價出場
         */
        Price(1, "到價出場"),

        /**
         * 達標出場
         */
        ReachTarget(2, "達標出場"),

        /**
         * 均線出場
         */
        AvgLine(3, "均線出場"),

        /**
         * 階梯出場
         */
        Level(4, "階梯出場"),

        /**
         * 移動出場
         */
        Moving(5, "移動出場"),

        /**
         * 單量通知
         */
        DealQuantity(6, "單量通知"),

        /**
         * 委買通知
         */
        BidPrice(7, "委買通知"),

        /**
         * 委賣通知
         */
        AskPrice(8, "委賣通知"),

        /**
         * 價金通知
         */
        TotalPrice(9, "價金通知"),

        /**
         * 創高/低通知
         */
        BreakHighestOrLowest(10, "創高/低通知"),

        /**
         * 主力進出場通知
         */
        MainNetBuyNetSell(11, "主力進出場通知"),

        /**
         * 外資進出場通知
         */
        ForeignNetBuyNetSell(12, "外資進出場通知"),

        /**
         * 投信進出場通知
         */
        InvestmentNetBuyNetSell(13, "投信進出場通知"),

        /**
         * 自營商(自有)進出場通知
         */
        DealerNetBuyNetSell(14, "自營商(自有)進出場通知"),

        /**
         * 關鍵分點進出場通知
         */
        BrokerageNetBuyNetSell(15, "關鍵分點進出場通知")
    }

    enum class Operator {
        @SerializedName("0")
        MoreOrEqual,    // 大於等於
        @SerializedName("1")
        MoreThan,       // 大於
        @SerializedName("2")
        LessThan,       // 小於
        @SerializedName("3")
        LessOrEqual     // 小於等於
    }

    /**
     * For every constant, value holds the same number as the serialized string, so FiveDays is
     * sent as "5" and its value is 5. The set skips 4 and then jumps to 5, 10 and 20, so a range
     * can only be one of these seven.
     */
    enum class DateRange(val value: Int) {
        @SerializedName("0")
        Today(0),         // 當日
        @SerializedName("1")
        Yesterday(1),     // 昨日
        @SerializedName("2")
        TwoDays(2),       // 兩日
        @SerializedName("3")
        ThreeDays(3),     // 三日
        @SerializedName("5")
        FiveDays(5),      // 五日
        @SerializedName("10")
        TenDays(10),      // 十日
        @SerializedName("20")
        TwentyDays(20)    // 廿日
    }

    /**
     * Day is coded as 24 both on the wire and in value, not as the next number after 5. Code that
     * compares value must therefore test for 5 or 24, not for 0 and 1.
     */
    enum class KLine(val value: Int) {
        @SerializedName("5")
        FiveMinutes(5),   // 5分線
        @SerializedName("24")
        Day(24)
    }

    /**
     * As with DateRange, each value equals its serialized string. AvgLine defaults to Three, so a
     * new AvgLine sends "3" under the Ma key.
     */
    enum class MA(val value: Int) {
        @SerializedName("3")
        Three(3),     // 3日均線
        @SerializedName("5")
        Five(5),      // 5日均線
        @SerializedName("10")
        Ten(10),      // 10日均線
        @SerializedName("20")
        Twenty(20);   // 20日均線
    }

    /**
     * TOTAL_PRICE_UNIT scales a count of millions into the raw amount. The TotalPrice default of 3
     * * 1000000 = 3000000 is what goes out as TotalPr, so the field holds the full amount.
     */
    companion object {

        // 價金換算
        const val TOTAL_PRICE_UNIT = 1000000
    }

    /**
     * (1) 到價出場
     * 設定股價達到條件時觸發
     */
    data class Price(

            /**
             * 選擇出場股價條件與出場價設定
             */
            @SerializedName("Operator") var operator: Operator = Operator.MoreOrEqual,

            @SerializedName("DealPrice") var dealPrice: Double = 0.0
    ) : MonitorStrategy(Scope.Price)

    /**
     * (2) 達標出場
     */
    data class ReachTarget (
            @SerializedName("DealPrice") var dealPrice: Double = 0.0,

            /**
             * 設定出場位置，初始值為3
             */
            @SerializedName("QuoteChange") var quoteChange : Int = 3,

            @SerializedName("UpOrDown") var upDown : UpDown = UpDown.Up
    ) : MonitorStrategy(Scope.ReachTarget) {

        /**
         * UpDown has no value property, so its number exists only in the JSON: Up is sent as "0"
         * and Down as "1" under UpOrDown. A default ReachTarget therefore pairs Up with a
         * QuoteChange of 3.
         */
        enum class UpDown {
            @SerializedName("0")
            Up,
            @SerializedName("1")
            Down
        }
    }


    /**
     * (3) 均線出場
     * 選擇均線週期與均線天數
     */
    data class AvgLine (
        /**
         * 1)比較條件
         * 2)選擇均線週期：5分線/日線
         * 3)選擇均線天數：3/5/10/20
         */
        @SerializedName("Operator") var operator: Operator = Operator.MoreThan,
        @SerializedName("Period") var periodK: KLine = KLine.FiveMinutes,
        @SerializedName("Ma") var ma: MA = MA.Three
    ) : MonitorStrategy(Scope.AvgLine)

    /**
     * (4) 階梯出場
     */
    data class Level (
        @SerializedName("Operator") var operator: Operator = Operator.LessThan,
        @SerializedName("Range") var range: DateRange = DateRange.Yesterday,
        @SerializedName("MaxOrMinPr") var priceDirection: Direction = Direction.Min

    ) : MonitorStrategy(Scope.Level) {

        /**
         * Level sends this enum under the key MaxOrMinPr. A default Level combines Min with
         * LessThan and Yesterday, which serialize as "1", "2" and "1".
         */
        enum class Direction {
            @SerializedName("0")
            Max,      // 最高點
            @SerializedName("1")
            Min       // 最低點
        }
    }

    /**
     * (5) 移動出場
     */
    data class Moving (
        /**
         * 設定多空遊戲起算日期
         */
        @SerializedName("BuyDate") var buyDate: Date = Date(),

        /**
         * 設定多空方向
         */
        @SerializedName("Direction") var direction: Direction = Direction.Long,

        /**
         * 設定報酬率轉折%數
         */
        @SerializedName("Percentage") var percentage : Int = 10
    ) : MonitorStrategy(Scope.Moving) {

        /**
         * Here value and the serialized string agree: Long is 0 and Short is 1. The buyDate
         * default is Date(), the moment the Moving object is built. Two Moving objects built with
         * defaults at different times therefore differ under the data class equals.
         */
        enum class Direction(val value: Int) {
            @SerializedName("0")
            Long(0),      // 做多 / 多單
            @SerializedName("1")
            Short(1)      // 放空 / 空單
        }
    }

    /**
     * (6) 單量通知
     */
    data class DealQuantity (
        /**
         * 設定單量張數，預設50
         */
        @SerializedName("Quantity") var quantity: Int = 50
    ) : MonitorStrategy(Scope.DealQuantity)

    /**
     * (7) 委買通知
     */
    data class BidPrice (
        /**
         *  1) 比較 >/>= (大於/大於等於), 預設>
         *  2) 設定委買量(初始值為50)
         */
        @SerializedName("Operator") var operator: Operator = Operator.MoreThan,

        @SerializedName("Quantity") var quantity: Int = 50
    ) : MonitorStrategy(Scope.BidPrice)

    /**
     * (8) 委賣通知
     */
    data class AskPrice (
        /**
         *  1) 比較 >/>= (大於/大於等於), 預設>
         *  2) 設定委賣量(初始值為50)
         */
        @SerializedName("Operator") var operator: Operator = Operator.MoreThan,

        @SerializedName("Quantity") var quantity: Int = 50
    ) : MonitorStrategy(Scope.AskPrice)

    /**
     * (9) 價金通知
     */
    data class TotalPrice (
        /**
         * 1) 設定買、賣方向，預設買方向
         * 2) 設定價金， 預設三百萬
         */
        @SerializedName("PriceFlag") var direction: PriceDirection = PriceDirection.Buy,
        @SerializedName("TotalPr") var dealPrice: Int = 3 * TOTAL_PRICE_UNIT
    ) : MonitorStrategy(Scope.TotalPrice) {

        /**
         * Sell is 0 and Buy is 1, the reverse of the order used by BuyOrSellOver, where Buy is 1
         * and Sell is 2. dealPrice is an Int, so a count of units times TOTAL_PRICE_UNIT stays in
         * range only up to 2147. Above that, for example 2148 * 1000000, the result exceeds
         * Int.MAX_VALUE.
         */
        enum class PriceDirection(val value: Int) {
            @SerializedName("0")
            Sell(0),
            @SerializedName("1")
            Buy(1)
        }
    }

    /**
     * (10) 創高/低通知
     */
    data class BreakHighestOrLowest (
        /**
         * 1）選擇創高／低
         * 2）設定天期
         */
        @SerializedName("BreakHighOrLow") var breakDirection : Direction = Direction.Highest,
        @SerializedName("Range") var range: DateRange = DateRange.Today
    ) : MonitorStrategy(Scope.BreakHighestOrLowest) {

        /**
         * BreakHighestOrLowest sends this enum under BreakHighOrLow. The default setting is
         * Highest over Today, written as "0" and "0".
         */
        enum class Direction {
            @SerializedName("0")
            Highest,    // 創高
            @SerializedName("1")
            Lowest      // 創低
        }
    }

    /**
     * (11) 主力進出場通知
     */
    data class MainNetBuyNetSell (
        @SerializedName("Quantity") val quantity: Int = 20,
        @SerializedName("buyOrSellOver") val buyOrSellOver: BuyOrSellOver = BuyOrSellOver.Buy
    ) : MonitorStrategy(Scope.MainNetBuyNetSell) {

        /**
         * These codes start at 1, not 0 as in the other direction enums, and the JSON key
         * "buyOrSellOver" is lower camel case, unlike the other keys. The properties of classes 11
         * to 15 are val, so changing a setting means building a new object, for example with
         * copy(quantity = 30).
         */
        enum class BuyOrSellOver(val value: Int, val description: String) {
            @SerializedName("1")
            Buy(1, "買超"),
            @SerializedName("2")
            Sell(2, "賣超")
        }
    }

    /**
     * (12) 外資進出場通知
     */
    data class ForeignNetBuyNetSell (
        @SerializedName("Quantity") val quantity: Int = 20,
        @SerializedName("buyOrSellOver") val buyOrSellOver: BuyOrSellOver = BuyOrSellOver.Buy
    ) : MonitorStrategy(Scope.ForeignNetBuyNetSell) {

        /**
         * Each of the five net buy or sell strategies declares its own BuyOrSellOver. This one is
         * a separate type from MainNetBuyNetSell.BuyOrSellOver even though the constants match.
         * Moving a choice from one strategy to another needs a lookup by value or by name, not
         * direct assignment.
         */
        enum class BuyOrSellOver(val value: Int, val description: String) {
            @SerializedName("1")
            Buy(1, "買超"),
            @SerializedName("2")
            Sell(2, "賣超")
        }
    }

    /**
     * (13) 投信進出場通知
     */
    data class InvestmentNetBuyNetSell (
        @SerializedName("Quantity") val quantity: Int = 20,
        @SerializedName("buyOrSellOver") val buyOrSellOver: BuyOrSellOver = BuyOrSellOver.Buy
    ) : MonitorStrategy(Scope.InvestmentNetBuyNetSell) {

        /**
         * Same codes as the other BuyOrSellOver enums: Buy is written as "1" and value 1, Sell as
         * "2" and value 2. The description field holds fixed Chinese text and does not come from
         * string resources.
         */
        enum class BuyOrSellOver(val value: Int, val description: String) {
            @SerializedName("1")
            Buy(1, "買超"),
            @SerializedName("2")
            Sell(2, "賣超")
        }
    }

    /**
     * (14) 自營商(自有)進出場通知
     */
    data class DealerNetBuyNetSell (
        @SerializedName("Quantity") val quantity: Int = 20,
        @SerializedName("buyOrSellOver") val buyOrSellOver: BuyOrSellOver = BuyOrSellOver.Buy
    ) : MonitorStrategy(Scope.DealerNetBuyNetSell) {

        /**
         * For the dealer strategy the default quantity of 20 is paired with Buy, as in the other
         * four net buy or sell classes.
         */
        enum class BuyOrSellOver(val value: Int, val description: String) {
            @SerializedName("1")
            Buy(1, "買超"),
            @SerializedName("2")
            Sell(2, "賣超")
        }
    }

    /**
     * (15) 關鍵分點進出場通知
     */
    data class BrokerageNetBuyNetSell (
        @SerializedName("Quantity") val quantity: Int = 20,
        @SerializedName("buyOrSellOver") val buyOrSellOver: BuyOrSellOver = BuyOrSellOver.Buy,
        @SerializedName("BrokerageId") val brokerageId: String = "",
        val brokerageName: String = ""
    ) : MonitorStrategy(Scope.BrokerageNetBuyNetSell) {

        enum class BuyOrSellOver(val value: Int, val description: String) {
            @SerializedName("1")
            Buy(1, "買超"),
            @SerializedName("2")
            Sell(2, "賣超")
        }
    }
}

val MonitorStrategy.Scope.strategyName: String
    get() {
        return App.appContext.run {
            when(this@strategyName) {
                MonitorStrategy.Scope.Price -> {
                    getString(R.string.strategy_1)
                }
                MonitorStrategy.Scope.ReachTarget -> {
                    getString(R.string.strategy_2)
                }
                MonitorStrategy.Scope.AvgLine -> {
                    getString(R.string.strategy_3)
                }
                MonitorStrategy.Scope.Level -> {
                    getString(R.string.strategy_4)
                }
                MonitorStrategy.Scope.Moving -> {
                    getString(R.string.strategy_5)
                }
                MonitorStrategy.Scope.DealQuantity -> {
                    getString(R.string.strategy_6)
                }
                MonitorStrategy.Scope.BidPrice -> {
                    getString(R.string.strategy_7)
                }
                MonitorStrategy.Scope.AskPrice -> {
                    getString(R.string.strategy_8)
                }
                MonitorStrategy.Scope.TotalPrice -> {
                    getString(R.string.strategy_9)
                }
                MonitorStrategy.Scope.BreakHighestOrLowest -> {
                    getString(R.string.strategy_10)
                }
                MonitorStrategy.Scope.MainNetBuyNetSell -> {
                    getString(R.string.strategy_11)
                }
                MonitorStrategy.Scope.ForeignNetBuyNetSell -> {
                    getString(R.string.strategy_12)
                }
                MonitorStrategy.Scope.InvestmentNetBuyNetSell -> {
                    getString(R.string.strategy_13)
                }
                MonitorStrategy.Scope.DealerNetBuyNetSell -> {
                    getString(R.string.strategy_14)
                }
                MonitorStrategy.Scope.BrokerageNetBuyNetSell -> {
                    getString(R.string.strategy_15)
                }
                else -> {
                    getString(R.string.empty)
                }
            }
        }
    }

/**
 * Each read resolves the text through App.appContext and getString, so the result follows the
 * current app configuration and is not cached. The when has no else branch, so adding an Operator
 * constant stops compilation until a matching branch and string are added.
 */
val MonitorStrategy.Operator.description: String
    get() {
        return App.appContext.run {
            when(this@description) {
                MonitorStrategy.Operator.MoreOrEqual -> {
                    getString(R.string.more_or_equal_description)
                }
                MonitorStrategy.Operator.MoreThan -> {
                    getString(R.string.more_than_description)
                }
                MonitorStrategy.Operator.LessThan -> {
                    getString(R.string.less_than_description)
                }
                MonitorStrategy.Operator.LessOrEqual -> {
                    getString(R.string.less_or_equal_description)
                }
            }
        }
    }

/**
 * Maps the ReachTarget direction to quote_change_up_description or quote_change_down_description.
 * It follows the same resource lookup as Operator.description, fetched again on every access.
 */
val MonitorStrategy.ReachTarget.UpDown.description: String
    get() {
        return App.appContext.run {
            when(this@description) {
                MonitorStrategy.ReachTarget.UpDown.Up -> {
                    getString(R.string.quote_change_up_description)
                }
                MonitorStrategy.ReachTarget.UpDown.Down -> {
                    getString(R.string.quote_change_down_description)
                }
            }
        }
    }

/**
 * Gives the display name for the AvgLine period. FiveMinutes reads five_minute_K and Day reads
 * day_K, independent of the 5 and 24 codes.
 */
val MonitorStrategy.KLine.description: String
    get() {
        return App.appContext.run {
            when(this@description) {
                MonitorStrategy.KLine.FiveMinutes -> {
                    getString(R.string.five_minute_K)
                }
                MonitorStrategy.KLine.Day -> {
                    getString(R.string.day_K)
                }
            }
        }
    }

/**
 * Level.Direction.Max resolves to highest_price and Min to lowest_price. Both are looked up at
 * each read.
 */
val MonitorStrategy.Level.Direction.description: String
    get() {
        return App.appContext.run {
            when(this@description) {
                MonitorStrategy.Level.Direction.Max -> {
                    getString(R.string.highest_price)
                }
                MonitorStrategy.Level.Direction.Min -> {
                    getString(R.string.lowest_price)
                }
            }
        }
    }

/**
 * The branches follow the enum, with Sell first, so Sell maps to stock_sell and Buy, value 1, to
 * stock_buy.
 */
val MonitorStrategy.TotalPrice.PriceDirection.description: String
    get() {
        return App.appContext.run {
            when(this@description) {
                MonitorStrategy.TotalPrice.PriceDirection.Sell -> {
                    getString(R.string.stock_sell)
                }
                MonitorStrategy.TotalPrice.PriceDirection.Buy -> {
                    getString(R.string.stock_buy)
                }
            }
        }
    }

/**
 * Highest resolves to new_high and Lowest to new_low. Like the other description properties, it
 * needs a new branch whenever a constant is added.
 */
val MonitorStrategy.BreakHighestOrLowest.Direction.description: String
    get() {
        return App.appContext.run {
            when(this@description) {
                MonitorStrategy.BreakHighestOrLowest.Direction.Highest -> {
                    getString(R.string.new_high)
                }
                MonitorStrategy.BreakHighestOrLowest.Direction.Lowest -> {
                    getString(R.string.new_low)
                }
            }
        }
    }
