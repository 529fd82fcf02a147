/*
 * Carries two nullable tip counts, MemberTip and TotalTip, that Gson fills from JSON.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService.Variable

import com.google.gson.annotations.SerializedName

data class TipInfo(
    @SerializedName("MemberTip")
    val memberTip: Int?,
    @SerializedName("TotalTip")
    val totalTip: Int?
)
