package com.privovio.backend2.base.model.response.dtno

import com.google.gson.annotations.SerializedName

/**
 * A dtno table: the column titles, and the rows in the same column order.
 */
data class DtnoData(
    @SerializedName("Title")
    val title: List<String>?,
    @SerializedName("Data")
    val data: List<List<String>?>?
)
