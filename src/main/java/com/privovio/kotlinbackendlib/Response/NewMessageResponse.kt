/*
 * Adds a stop-polling flag and room infos to the base response; the room list stays null when
 * absent.
 */
package com.privovio.kotlinbackendlib.Response

import com.google.gson.annotations.SerializedName

class NewMessageResponse : BaseResponse() {
    @SerializedName("IsStopPolling")
    var isStopPolling: Boolean = false
    @SerializedName("RoomInfos")
    var roomInfo: ArrayList<RoomInfo>? = null
}
