/*
 * Gson target for my clubs; Clubs stays null if absent.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.privovio.kotlinbackendlib.Variable.Club
import com.google.gson.annotations.SerializedName

data class GetMyClubsResponse(@SerializedName("Clubs") val clubs:List<Club>?)
