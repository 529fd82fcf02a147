/*
 * Gson target for the response; Clubs stays null if the JSON omits it.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.privovio.kotlinbackendlib.Variable.Club
import com.google.gson.annotations.SerializedName

data class GetMemberClubsResponse(@SerializedName("Clubs") val clubs:List<Club>?)
