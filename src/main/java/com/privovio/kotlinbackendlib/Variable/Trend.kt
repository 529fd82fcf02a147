/*
 * Gson maps the JSON keys Detail, DisplayName, Name and Score onto these nullable, read-only
 * fields.
 */
package com.privovio.kotlinbackendlib.Variable

import com.google.gson.annotations.SerializedName

data class Trend(
    @SerializedName("Detail")
    val detail: List<Detail?>?,
    @SerializedName("DisplayName")
    val displayName: String?,
    @SerializedName("Name")
    val name: String?,
    @SerializedName("Score")
    val score: Int?
)
