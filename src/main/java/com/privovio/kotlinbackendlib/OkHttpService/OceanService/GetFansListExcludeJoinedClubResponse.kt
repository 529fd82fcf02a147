/*
 * Gson model of the fans list reply; the Channels array fills channels, which is null if absent.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.privovio.kotlinbackendlib.Variable.ChannelInfo
import com.google.gson.annotations.SerializedName

@Suppress("unused")
data class GetFansListExcludeJoinedClubResponse(
    @SerializedName("Channels")
    val channels: List<ChannelInfo>?
)
