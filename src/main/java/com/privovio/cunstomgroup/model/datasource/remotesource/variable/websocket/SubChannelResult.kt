/*
 * Gson mapping of a ChannelName and IsSuccess reply; both fields stay null when their keys are
 * missing.
 */
package com.privovio.cunstomgroup.model.datasource.remotesource.variable.websocket

import com.google.gson.annotations.SerializedName

class SubChannelResult {

    @SerializedName("ChannelName")
    var channelName: String? = null

    @SerializedName("IsSuccess")
    var isSuccess: Boolean? = null
}
