/*
 * Adds channel identity and follow state to the fields inherited from RankInfo, so one JSON object
 * fills both.
 */
package com.privovio.kotlinbackendlib.Variable

import com.google.gson.annotations.SerializedName

class MasterFollowChannel : RankInfo() {
    @SerializedName("IsFollowed")
    var isFollowed: Boolean = false
    @SerializedName("Name")
    var name: String = ""
    @SerializedName("ChannelId")
    var channelId: Long = 0
    @SerializedName("Image")
    var imageUrl: String = ""
}
