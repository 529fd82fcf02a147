package com.privovio.backend2.realtimeaftermarket.service.api.getdealdetail

import com.privovio.backend2.base.model.response.error.CMoneyError
import com.google.gson.annotations.SerializedName

/**
 * A page of a stock's deals, newest first. timeCode marks where the page ends: ask again with it
 * for the deals before.
 */
data class StockDealDetail(
    @SerializedName("TimeCode")
    val timeCode: Int?,
    @SerializedName("DealInfoSet")
    val dealInfoSet: List<DetailInfo>?
) : CMoneyError()
