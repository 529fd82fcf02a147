/*
 * Gson reply model. channels is null when the "Channels" key is missing.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.privovio.kotlinbackendlib.Variable.ChannelInfo
import com.google.gson.annotations.SerializedName

data class GetClubMemberListResponse (
    @SerializedName("Channels")
    val channels: List<ChannelInfo>?
)
