/*
 * Gson reply for a channel search; clubs is null when the Clubs array is absent.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.privovio.kotlinbackendlib.Variable.Club
import com.google.gson.annotations.SerializedName

data class SearchChannelResponse(
        @SerializedName("Clubs") val clubs: List<Club>?
)
