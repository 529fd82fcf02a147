package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.privovio.kotlinbackendlib.Variable.Trend
import com.google.gson.annotations.SerializedName

/**
 * 取得單支股票的高手評價的回傳參數
 */
data class GetStockMasterEvaluationResponse(
    // 股票平均評分
    @SerializedName("AvgScores")
    val avgScores: Double?,
    // 頻道ID
    @SerializedName("ChannelId")
    val channelId: Long?,
    // 收盤價
    @SerializedName("ClosePr")
    val closePr: Double?,
    // 評價趨勢資訊
    @SerializedName("Trends")
    val trends: List<Trend>?
)
