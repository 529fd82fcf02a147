package com.privovio.backend2.mobileocean.service.api.getpopularstocks.responsebody

import com.privovio.backend2.base.model.response.error.CMoneyError
import com.google.gson.annotations.SerializedName

/**
 * The popular stocks, and in how many seconds the server makes a new list.
 */
data class GetPopularStocksResponse(
    @SerializedName("Stocks")
    val stocks: List<PopularStock>?,
    @SerializedName("UpdatedInSeconds")
    val updatedInSeconds: Int?
) : CMoneyError()
