/*
 * Holds the action name strings as compile-time constants in a companion object, so they can be
 * read without creating an instance. Each value is the UpdateInstant_ prefix followed by a number.
 */
package com.privovio.kotlinbackendlib.WebSocket.Variable

class WebSocketAction {
    /**
     * The compiler copies const val values into the calling code, so a changed value takes effect
     * only after every module that uses it is rebuilt.
     */
    companion object {
        const val UPDATEINSTANTACTION_PRICE_BULL = "UpdateInstant_3" //看多 股價缺口
        const val UPDATEINSTANTACTION_PRICE_BEAR = "UpdateInstant_4" //看空 股價缺口
        const val UPDATEINSTANTACTION_RANK_BULL = "UpdateInstant_5"   //看多 派排行榜
        const val UPDATEINSTANTACTION_RANK_BEAR = "UpdateInstant_6"   //看空 派排行榜
        const val UPDATEINSTANTACTION_AVERRAGE_BULL = "UpdateInstant_7" //看多 均線操作
        const val UPDATEINSTANTACTION_AVERRAGE_BEAR = "UpdateInstant_8" //看空 均線操作
        const val UPDATEINSTANTACTION_BUSINESS_STATUS_BULL = "UpdateInstant_9" //看多 營運狀況
        const val UPDATEINSTANTACTION_BUSINESS_STATUS_BEAR = "UpdateInstant_10" //看空 營運狀況
        const val UPDATEINSTANTACTION_WATER_PRICE = "UpdateInstant_11" //看多 轉換價
        const val UPDATEINSTANTACTION_WATER_CHIP = "UpdateInstant_12"  //看多 籌碼
        /**
         * Unlike their neighbours, these three constants carry no label.
         */
        const val UPDATEINSTANTACTION_WATER_INCOME = "UpdateInstant_13"
        const val UPDATEINSTANTACTION_WATER_SKILL_ONE = "UpdateInstant_14"
        const val UPDATEINSTANTACTION_WATER_SKILL_TWO = "UpdateInstant_15"
        const val UPDATEINSTANTACTION_GROUP_MONITOR_BULL = "UpdateInstant_21" //看多 盤後戰情室
        const val UPDATEINSTANTACTION_GROUP_MONITOR_BEAR = "UpdateInstant_22" //看空 盤後戰情室
        const val UPDATEINSTANTACTION_STOCK_MAN_TALK_REAL_TICK = "UpdateInstant_24" //股即是錢-即時戰情室
    }
}
