package com.privovio.backend2.mobileocean.service.api.getpopularstocks.responsebody

import com.google.gson.annotations.SerializedName

/**
 * A much searched stock: its key (e.g. "2330"), name and rank (1 is the top).
 */
data class PopularStock(
    @SerializedName("Key")
    val key: String?,
    @SerializedName("Name")
    val name: String?,
    @SerializedName("Ranking")
    val ranking: Int?
)
