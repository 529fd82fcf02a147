/*
 * Gson target; Channels stays null if the JSON omits it.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.privovio.kotlinbackendlib.Variable.ChannelInfo
import com.google.gson.annotations.SerializedName

data class GetMemberStatusListResponse(@SerializedName("Channels") val channels:List<ChannelInfo>?)
