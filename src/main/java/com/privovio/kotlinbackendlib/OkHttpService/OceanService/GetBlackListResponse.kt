/*
 * Gson result of the black list request; channelIds is null when ChannelIds is absent.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.google.gson.annotations.SerializedName

data class GetBlackListResponse (
        @SerializedName("ChannelIds") val channelIds: List<Long>?
)
