/*
 * Wraps a numeric app id and names fixed presets, such as Chipk with 2.
 */
package com.privovio.loginlibrary.module.variable

class AppId(val value: Int) {
    companion object{
        val Chipk = AppId(2)
        val NightMarketMonitor = AppId(7)
        val TradingBattle = AppId(15)
        val Daniel = AppId(17)
        val Freeman = AppId(20)
        val Forum = AppId(18)
        val Water = AppId(19)
    }

    /**
     * Prints as the bare number.
     */
    override fun toString() = value.toString()
}
