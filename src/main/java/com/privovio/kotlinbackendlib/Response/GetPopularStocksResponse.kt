/*
 * Carries the popular stocks list together with the seconds value reported under
 * "UpdatedInSeconds".
 */
package com.privovio.kotlinbackendlib.Response

import com.privovio.kotlinbackendlib.Variable.StockFollowChannel
import com.google.gson.annotations.SerializedName

class GetPopularStocksResponse {
    @SerializedName("UpdatedInSeconds")
    var updatedInSeconds: Int = 0
    @SerializedName("Stocks")
    var stocks: MutableList<StockFollowChannel> = mutableListOf()
}
