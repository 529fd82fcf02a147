package com.privovio.backend2.mobileocean.service.api.createarticle.requestbody

import com.google.gson.annotations.SerializedName

/**
 * A stock the post names (its key, e.g. "2330"), and how it tags it.
 */
data class ArticleStockTag(
    @SerializedName("Id")
    val id: String,
    @SerializedName("Type")
    val type: StockTag
)
