/*
 * Holds a Gson-mapped list of popular stocks with an integer expiry timestamp; either field is
 * null when the JSON omits it.
 */
package com.privovio.cunstomgroup.model.popularstock

import com.privovio.backend2.mobileocean.service.api.getpopularstocks.responsebody.PopularStock
import com.google.gson.annotations.SerializedName

data class PopularStockRecord(
    /**[PopularStock] 股票清單*/
    @SerializedName("Stocks")
    val stocks: List<PopularStock>?,
    /**資料過期時間，時間戳記*/
    @SerializedName("ExpiredTime")
    val expiredTime: Int?,
)
