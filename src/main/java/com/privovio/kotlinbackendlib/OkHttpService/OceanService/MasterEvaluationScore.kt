/*
 * Gson model that pairs an average score with a channel ID and a stock id; all fields are
 * nullable.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.google.gson.annotations.SerializedName

data class MasterEvaluationScore(
        @SerializedName("AvgScores") val avgScores: Double?,
        @SerializedName("ChannelID") val channelID: Long?,
        @SerializedName("StockId") val stockId: String?
)
