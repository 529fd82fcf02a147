/*
 * Wraps one stock code as the single StockId form field.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

/**
 * 取得單支股票的高手評價的傳遞參數
 */
data class GetStockMasterEvaluationParam(
    // 股票代碼
    val stockId: String
) {
    /**
     * Builds a new map on each call, so a caller can change it without affecting later calls.
     */
    fun getPostParam(): HashMap<String, String> {
        val postParam = HashMap<String, String>()
        postParam["StockId"] = stockId

        return postParam
    }
}
