/*
 * Gson result of club creation; channelId stays null if ChannelId is absent.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.google.gson.annotations.SerializedName

data class CreateClubResponse(
        @SerializedName("ChannelId") val channelId: Long?
)
