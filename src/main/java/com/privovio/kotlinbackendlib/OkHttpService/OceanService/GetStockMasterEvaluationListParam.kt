/*
 * Turns a list of stock codes into indexed form keys, one entry per code.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

/**
 * 取得多支股票的高手評價的傳遞參數
 */
data class GetStockMasterEvaluationListParam(
    // 股票代碼
    val stockIds: List<String>
) {
    fun getPostParam(): HashMap<String, String> {
        val postParam = HashMap<String, String>()

        // Example: ["A","B"] gives StockIds[0]=A and StockIds[1]=B; an empty list gives an empty
        // map, and duplicate codes are kept under separate indexes.
        stockIds.forEachIndexed { index: Int, stockId: String ->
            postParam["StockIds[$index]"] = stockId
        }

        return postParam
    }
}
