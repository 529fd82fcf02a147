package com.privovio.backend2.mobileocean.service.api.getpopularstocks.requestbody

import com.google.gson.annotations.SerializedName

/**
 * @property rank how many of the most searched stocks to return
 * @property groupId which market's list (0: the default)
 */
data class GetPopularStocksParam(
    @SerializedName("Rank")
    val rank: Int,
    @SerializedName("GroupId")
    val groupId: Int
)
