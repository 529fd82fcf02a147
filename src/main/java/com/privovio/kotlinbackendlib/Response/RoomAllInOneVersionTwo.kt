/*
 * Holds one reply that splits rooms into separate arrays by category, along with its own response
 * code and message; Gson fills each field, and the private setters leave callers read-only.
 */
package com.privovio.kotlinbackendlib.Response

import com.google.gson.annotations.SerializedName

/**
 * 詢問聊天室資訊Version 2
 */
class RoomAllInOneVersionTwo {
    @SerializedName("BotRooms")
    var botRooms: Array<OrdinaryRoomInfo>? = null
        private set
    @SerializedName("CheatRooms")
    var cheatRooms: Array<OrdinaryRoomInfo>? = null
        private set
    @SerializedName("JoinRooms")
    var joinRooms: Array<OrdinaryRoomInfo>? = null
        private set
    /**
     * Unlike the other room arrays, this one holds LiveRoomInfo entries instead of
     * OrdinaryRoomInfo.
     */
    @SerializedName("LiveRooms")
    var liveRooms: Array<LiveRoomInfo>? = null
        private set
    @SerializedName("MyRooms")
    var myRooms: Array<OrdinaryRoomInfo>? = null
        private set
    /**
     * This is null when the key is absent, so check it before comparing.
     */
    @SerializedName("ResponseCode")
    var responseCode: Int? = null
        private set
    @SerializedName("ResponseMsg")
    var responseMsg: String? = null
        private set
    @SerializedName("VerifyRooms")
    var verifyRooms: Array<OrdinaryRoomInfo>? = null
        private set
    @SerializedName("VipRooms")
    var vipRooms: Array<OrdinaryRoomInfo>? = null
        private set
}
