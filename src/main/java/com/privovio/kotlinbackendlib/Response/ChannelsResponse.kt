/*
 * Gson model of a channel list reply, where channels stays null when the JSON has no Channels key.
 */
package com.privovio.kotlinbackendlib.Response

import com.privovio.kotlinbackendlib.Variable.ChannelInfo
import com.google.gson.annotations.SerializedName

class ChannelsResponse : BaseResponse() {

    /**
     * 頻道列表
     */
    @SerializedName("Channels")
    var channels : ArrayList<ChannelInfo>? = null
}
