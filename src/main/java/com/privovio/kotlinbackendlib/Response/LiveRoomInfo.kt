/*
 * Describes a live room parsed from JSON: id, title, subtitle, image name and status byte.
 */
package com.privovio.kotlinbackendlib.Response

import com.google.gson.annotations.SerializedName

class LiveRoomInfo {

    /**
     * Every field is nullable with a private setter, so callers must handle null for each missing
     * key.
     */
    @SerializedName("RoomId")
    var roomId: Int? = null
        private set

    @SerializedName("Title")
    var title: String? = null
        private set

    @SerializedName("SubTitle")
    var subTitle: String? = null
        private set

    @SerializedName("ImageName")
    var imageName: String? = null
        private set

    @SerializedName("RoomStatus")
    var roomStatus: Byte? = null
        private set
}
