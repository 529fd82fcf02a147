/*
 * Immutable channel descriptor read from JSON; as a data class it compares, hashes and copies by
 * channelId, channelType and name, and any of the three may be null.
 */
package com.privovio.kotlinbackendlib.Variable

import com.google.gson.annotations.SerializedName

data class LocationChannelInfo(@SerializedName("ChannelId")
                               val channelId: Long?,
                               @SerializedName("ChannelType")
                               val channelType: Int?,
                               @SerializedName("Name")
                               val name: String?)
