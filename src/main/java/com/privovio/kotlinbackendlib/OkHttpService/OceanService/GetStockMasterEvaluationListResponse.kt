package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.google.gson.annotations.SerializedName

/**
 * 取得多支股票的高手評價的回傳參數
 */
data class GetStockMasterEvaluationListResponse(
    // 高手評價列表
    @SerializedName("MasterEvaluationScores")
    val masterEvaluationScores: List<MasterEvaluationScore>?
)
