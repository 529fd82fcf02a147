package com.privovio.backend2.realtimeaftermarket.service.api.searchstock

import com.google.gson.annotations.SerializedName

/**
 * A stock that matches the search: its key (e.g. "2330"), its name and its market.
 */
data class SearchStock(
    @SerializedName("Key")
    val key: String?,
    @SerializedName("Value")
    val value: String?,
    @SerializedName("MarketType")
    val marketType: Int?
)
