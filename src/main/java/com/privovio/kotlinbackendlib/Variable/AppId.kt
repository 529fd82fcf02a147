/*
 * Pairs each named app with a fixed integer id, listed out of numeric order.
 */
package com.privovio.kotlinbackendlib.Variable

enum class AppId(val value: Int) {
    ChipK(2),
    NightMarketMonitor(7),
    TradingBattle(15),
    Daniel(17),
    Freeman(20),
    Forum(18),
    Water(19),
    StockManTalk(26)
}
