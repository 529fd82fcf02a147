/*
 * Gson target for the forecast status reply, mapping the JSON field "Status" to a nullable status
 * value.
 */
package com.privovio.kotlinbackendlib.OkHttpService.CMPortalService

import com.privovio.kotlinbackendlib.OkHttpService.CMPortalService.variable.GuessBullBearStatus
import com.google.gson.annotations.SerializedName

data class AskMemberForecastStatusResponse(
    @SerializedName("Status") val status: GuessBullBearStatus?
)
