/*
 * One named result with a display label, a satisfied flag and a Double value, each null when the
 * JSON leaves it out.
 */
package com.privovio.kotlinbackendlib.Variable

import com.google.gson.annotations.SerializedName

data class Detail(
    @SerializedName("DisplayName")
    val displayName: String?,
    @SerializedName("IsSatisfy")
    val isSatisfy: Boolean?,
    @SerializedName("Name")
    val name: String?,
    @SerializedName("ResultValue")
    val resultValue: Double?
)
