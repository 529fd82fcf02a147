/*
 * Gson target; either Clubs or UpdatedInSeconds is left null when the JSON omits it.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.privovio.kotlinbackendlib.Variable.Club
import com.google.gson.annotations.SerializedName

data class GetRecommendClubsResponse(@SerializedName("Clubs") val clubs:List<Club>?,
                                     @SerializedName("UpdatedInSeconds") val updatedInSeconds:Int?)
