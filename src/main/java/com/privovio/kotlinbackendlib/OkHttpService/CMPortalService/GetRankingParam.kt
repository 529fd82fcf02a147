/*
 * Request parameters for the ranking, turned into form fields by getPostParam.
 */
package com.privovio.kotlinbackendlib.OkHttpService.CMPortalService

import java.util.HashMap

/**
 * 取得多空排行榜參數
 * @param commKey
 * @param fetchCount
 */
data class GetRankingParam(val commKey: String, val fetchCount: Int) {
    fun getPostParam(): HashMap<String, String> {
        // FetchCount goes as decimal text, e.g. 20 becomes "20".
        return hashMapOf("CommKey" to commKey, "FetchCount" to fetchCount.toString())
    }
}
