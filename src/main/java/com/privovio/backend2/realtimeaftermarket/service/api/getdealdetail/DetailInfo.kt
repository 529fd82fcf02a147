package com.privovio.backend2.realtimeaftermarket.service.api.getdealdetail

import com.google.gson.annotations.SerializedName

/**
 * One deal: the best bid and ask at the time, the deal's price and lots. tickTime is epoch
 * milliseconds.
 */
data class DetailInfo(
    @SerializedName("BuyPrice")
    val buyPrice: Double?,
    @SerializedName("SellPrice")
    val sellPrice: Double?,
    @SerializedName("TradePrice")
    val tradePrice: Double?,
    @SerializedName("TickTime")
    val tickTime: Long?,
    @SerializedName("TickQuantity")
    val tickQuantity: Int?
)
