package com.privovio.backend2.additioninformationrevisit.service.api.request

import com.google.gson.annotations.SerializedName

/**
 * Body of the queries that take a value: the member, and the value as a JSON string (for example
 * the CandleChartRequest of getMultiple, or the target values of getTarget).
 */
data class GetRequestParam(
    @SerializedName("AppId")
    val appId: Int,
    @SerializedName("Guid")
    val guid: String,
    @SerializedName("AuthToken")
    val authToken: String,
    @SerializedName("Value")
    val value: String
)
