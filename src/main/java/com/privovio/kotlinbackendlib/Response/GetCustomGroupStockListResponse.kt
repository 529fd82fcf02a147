/*
 * Gson model holding a stock list as strings from the Stocks key, empty if absent.
 */
package com.privovio.kotlinbackendlib.Response

import com.google.gson.annotations.SerializedName

class GetCustomGroupStockListResponse {

    /**
     * 查詢結果
     */
    @SerializedName("Stocks")
    var stockList : ArrayList<String> = arrayListOf()
}
