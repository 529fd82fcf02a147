package com.privovio.backend2.additioninformationrevisit.service.api.getmultiple

import com.google.gson.annotations.SerializedName

/**
 * Candles of one commodity at the given interval in minutes.
 */
data class CandleChartRequest(
    @SerializedName("Commodity")
    val commodity: String,

    @SerializedName("MinuteInterval")
    val minuteInterval: Int,
)
