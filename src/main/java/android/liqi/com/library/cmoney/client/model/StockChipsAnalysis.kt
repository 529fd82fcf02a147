/*
 * Immutable record of one stock's quote and chip figures, including open, high, low, close, change
 * ratios, large-trader ratio, and five-day net buying and holding ratios of foreign investors and
 * investment trusts.
 */
package android.liqi.com.library.cmoney.client.model

/**
 * Price and ratio fields are nullable, so a missing figure can be null, while volume and net share
 * counts are non-null Ints.
 */
data class StockChipsAnalysis(
    val target: String,
    val volume: Int,
    val close: Double?,
    val updownRatio: Double?,

    /*籌碼牌*/
    //名稱
    val name: String,

    //漲跌
    val updown: Double?,

    //開盤
    val open: Double?,

    //最高
    val hight: Double?,

    //最低
    val low: Double?,

    //本週漲跌幅
    val thisWeekUpdownRatio: Double?,

    //大戶增加 單日千張
    val largeTraderTradeRatio: Double?,

    //外資
    /**最近五日外資及陸資（不含外資自營商）買賣超股數**/
    val foreign_investor_net_buy_sell_near_five_days: Int,

    /**外資持股比例**/
    val foreign_investors_shareholding_ratio: Double?,

    /**最近五日投信買賣超股數**/
    val investment_trust_buy_sell_near_five_days: Int,

    /**投信持股比例**/
    val investment_trust_shareholding_ratio: Double?


)
