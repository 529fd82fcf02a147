/*
 * Gathers the app's enum types as nested enums of Enums, so callers write Enums.X; the outer class
 * holds no state. Most are plain tags. A few carry data: the filter conditions carry a Chinese
 * label, KLineSubChart carries a position number and NotificationTargetType carries a type string.
 */
package cmoney.com.boringchan.utils

class Enums {
    enum class StrikeOnBuyOrSell {
        Buy,
        Sell,
        None
    }

    enum class ChipStatus {
        NineLight,
        FiveLight,
        FourSeason,
        LocalForeignBuy,
        ThreeDimension,
        GreenForest,
        None
    }

    enum class LongOrShort {
        Long, Short
    }

    enum class LogicalOperator {
        AND, OR
    }

    /**
     * The thresholds 200, 500, 1000 and 3000 are the same four used by the TotalQtyHigher and
     * Qty5MAHigher filter conditions.
     */
    enum class VolumeLevel {
        HigherThan200, HigherThan500, HigherThan1000, HigherThan3000
    }

    enum class MovingAverageLevel {
        MA5, MA10, MA20, MA60, MA120, MA240
    }

    enum class LongMovingAverageOption {
        MoreThan0, MoreThan1, MoreThan2, MoreThan3, MoreThan4, MoreThan5
    }

    enum class ShortMovingAverageOption {
        LessThan1, LessThan2, LessThan3, LessThan4, LessThan5, LessThan6
    }

    /**
     * condition holds each entry's Chinese label text. The PriceHigherThanNMaLine entries run N
     * from 0 to 5, the same range as LongMovingAverageOption's MoreThan0 to MoreThan5.
     */
    enum class LongFilterCondition(val condition: String) {
        // 葛蘭碧突破
        GranvilleOver("葛蘭碧突破"),

        // 突破平穩期
        SmoothOver("突破平穩期"),

        // 準創高型態
        NewHighForm("準創高型態"),

        // 主力大買超
        MajorBuy("主力大買超"),

        // 法人大買超
        InstitutionalBuy("法人大買超"),

        // 籌碼四季紅五燈獎
        ChipsPeriodBull("籌碼四季紅五燈獎"),

        // 多頭排列
        InBullMarket("多頭排列"),

        PriceHigherThan0MaLine("站均大於0"),

        PriceHigherThan1MaLine("站均大於1"),

        PriceHigherThan2MaLine("站均大於2"),

        PriceHigherThan3MaLine("站均大於3"),

        PriceHigherThan4MaLine("站均大於4"),

        PriceHigherThan5MaLine("站均大於5"),

        // 小股本
        MinShareCapital("小股本"),

        // 中股本
        MidShareCapital("中股本"),

        // 大股本
        MaxShareCapital("大股本"),

        // 成交量大於200張
        TotalQtyHigher200("成交量大於200張"),

        // 成交量大於500張
        TotalQtyHigher500("成交量大於500張"),

        // 成交量大於1000張
        TotalQtyHigher1000("成交量大於1000張"),

        // 成交量大於3000張
        TotalQtyHigher3000("成交量大於3000張"),

        // 5日均量大於200張
        Qty5MAHigher200("5日均量大於200張"),

        // 5日均量大於500張
        Qty5MAHigher500("5日均量大於500張"),

        // 5日均量大於1000張
        Qty5MAHigher1000("5日均量大於1000張"),

        // 5日均量大於3000張
        Qty5MAHigher3000("5日均量大於3000張"),

        // 準當日高
        TodayHigher("準當日高"),

        // 準當日低
        TodayLower("準當日低"),

        // 有股期
        HasFuture("有股期"),

        // 有權證
        HasWarrant("有權證"),

        // 可當沖
        DayTradeAvailable("可當沖"),
    }

    /**
     * Mirrors LongFilterCondition for short setups. Its moving-average entries run from 1 to 6, as
     * ShortMovingAverageOption's LessThan1 to LessThan6 do. The capital, volume, intraday and
     * instrument entries repeat the long list with identical labels.
     */
    enum class ShortFilterCondition(val condition: String) {
        // 葛蘭碧破線
        GranvilleBreak("葛蘭碧破線"),

        // 葛蘭碧頭部
        GranvilleHead("葛蘭碧頭部"),

        // 準破低型態
        NewLowForm("準破低型態"),

        // 主力大賣超
        MajorSell("主力大賣超"),

        // 法人大賣超
        InstitutionalSell("法人大賣超"),

        // 籌碼綠林軍
        ChipsPeriodBear("籌碼綠林軍"),

        // 空頭排列
        InBearMarket("空頭排列"),

        PriceLowerThan1MaLine("站均小於1"),

        PriceLowerThan2MaLine("站均小於2"),

        PriceLowerThan3MaLine("站均小於3"),

        PriceLowerThan4MaLine("站均小於4"),

        PriceLowerThan5MaLine("站均小於5"),

        PriceLowerThan6MaLine("站均小於6"),

        // 小股本
        MinShareCapital("小股本"),

        // 中股本
        MidShareCapital("中股本"),

        // 大股本
        MaxShareCapital("大股本"),

        // 成交量大於200張
        TotalQtyHigher200("成交量大於200張"),

        // 成交量大於500張
        TotalQtyHigher500("成交量大於500張"),

        // 成交量大於1000張
        TotalQtyHigher1000("成交量大於1000張"),

        // 成交量大於3000張
        TotalQtyHigher3000("成交量大於3000張"),

        // 5日均量大於200張
        Qty5MAHigher200("5日均量大於200張"),

        // 5日均量大於500張
        Qty5MAHigher500("5日均量大於500張"),

        // 5日均量大於1000張
        Qty5MAHigher1000("5日均量大於1000張"),

        // 5日均量大於3000張
        Qty5MAHigher3000("5日均量大於3000張"),

        // 準當日高
        TodayHigher("準當日高"),

        // 準當日低
        TodayLower("準當日低"),

        // 有股期
        HasFuture("有股期"),

        // 有權證
        HasWarrant("有權證"),

        // 可當沖
        DayTradeAvailable("可當沖"),
    }

    // 開啟或關閉
    enum class SwitchStatus {
        ON, OFF
    }

    enum class MainTableMode {
        GROUP_STOCK, LONG, SHORT
    }

    enum class RatioUpDownState {
        UP_LIMIT, DOWN_LIMIT, UP, DOWN, UNCHANGED
    }

    enum class KChartType {
        DAY, WEEK, RECOVER_DAY_K, RECOVER_WEE_K
    }

    /**
     * position runs from 0 to 5 in declaration order, so for each constant it equals ordinal. A
     * new constant must be given its own position, because it is not derived.
     */
    enum class KLineSubChart(val position: Int) {
        VOLUME(0), KD(1), MCD(2), FOREIGN(3), TRUST(4), MAIN(5)
    }

    enum class ListItemDeleteMode {
        // 只移除Checked狀態為true的項目
        Checked,
        // 移除所有的項目
        All,
        // 只移除Checked狀態為true的項目，如果所有的都沒打勾就全移除
        EmptyChecked
    }

    enum class AuthType {
        TRIAL, // 試用
        PAID,
        NEW_PAID
    }

    /**
     * value keeps the type as a string: Monitor is "1" and CloudMonitor is "2". Mapping an
     * incoming type string must therefore match against value; valueOf("1") would throw, since it
     * matches names.
     */
    enum class NotificationTargetType(val value: String) {
        // Type = 1
        Monitor("1"),

        // Type = 2
        CloudMonitor("2")
    }

    enum class ShortCutDestination {
        // 不跳轉到其他頁面
        NONE,

        // 雲端監控通知頁面
        CloudMonitorNotification
    }
}
