/*
 * Reports whether pausing trial time succeeded; a missing key reads as false.
 */
package com.privovio.kotlinbackendlib.Response

import com.google.gson.annotations.SerializedName

data class PauseTrialTimeResponse(
    @SerializedName("IsSuccess")
    val isSuccess: Boolean? = false
)
