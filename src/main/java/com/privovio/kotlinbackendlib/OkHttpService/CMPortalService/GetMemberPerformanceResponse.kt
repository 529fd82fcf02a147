/*
 * Gson target for a member performance reply; both fields are nullable, so a missing key leaves
 * null.
 */
package com.privovio.kotlinbackendlib.OkHttpService.CMPortalService

import com.google.gson.annotations.SerializedName

data class GetMemberPerformanceResponse(
    @SerializedName("RatioOfWin")
    val ratioOfWin: Double?,
    @SerializedName("TotalWinTimes")
    val totalWinTimes: Int?
)
