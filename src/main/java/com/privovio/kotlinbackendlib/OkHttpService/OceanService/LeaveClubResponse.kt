/*
 * Gson reply for leaving a club; isSuccess stays null if IsSuccess is missing.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.google.gson.annotations.SerializedName

data class LeaveClubResponse(
        @SerializedName("IsSuccess") val isSuccess: Boolean?
)
