/*
 * Gson model of the manager list reply: Creator is a single channel and Managers is a list, each
 * null if absent.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.privovio.kotlinbackendlib.Variable.ChannelInfo
import com.google.gson.annotations.SerializedName

@Suppress("unused")
data class GetMangerListResponse(
    @SerializedName("Creator")
    val creatorChannels: ChannelInfo?,
    @SerializedName("Managers")
    val managersChannels: List<ChannelInfo>?
)
