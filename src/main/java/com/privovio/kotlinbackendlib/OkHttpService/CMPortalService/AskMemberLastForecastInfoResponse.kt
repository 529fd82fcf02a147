/*
 * Gson target for the last forecast reply, mapping the JSON field "Result" to a nullable history
 * entry.
 */
package com.privovio.kotlinbackendlib.OkHttpService.CMPortalService

import com.privovio.kotlinbackendlib.OkHttpService.CMPortalService.variable.GuessBullBearHistory
import com.google.gson.annotations.SerializedName

data class AskMemberLastForecastInfoResponse(
    @SerializedName("Result") val result: GuessBullBearHistory?
)
