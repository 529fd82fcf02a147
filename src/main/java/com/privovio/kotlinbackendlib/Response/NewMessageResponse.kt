package com.privovio.kotlinbackendlib.Response

import com.google.gson.annotations.SerializedName

class NewMessageResponse : BaseResponse() {
    @SerializedName("IsStopPolling")
    var IsStopPolling: Boolean = false
    /**
     * RoomInfos stays null when absent, so callers must check for null.
     */
    @SerializedName("RoomInfos")
    var RoomInfo: ArrayList<RoomInfo>? = null
}
