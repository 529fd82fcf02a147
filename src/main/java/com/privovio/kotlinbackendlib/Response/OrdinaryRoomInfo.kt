/*
 * Describes one room as it appears in the room lists, filled from JSON by Gson; each field has a
 * private setter, so outside code can only read what Gson wrote through reflection.
 */
package com.privovio.kotlinbackendlib.Response

import com.google.gson.annotations.SerializedName

//聊天室列表顯示（權限）
class OrdinaryRoomInfo {//@SerializedName對應server回傳值
    /**
     * All fields are nullable and stay null when their key is missing from the reply.
     */
    @SerializedName("HasAuth")
    var hasAuth: String? = null
        private set
    @SerializedName("ImageName")
    var imageName: String? = null
        private set
    @SerializedName("LastMessage")
    var lastMessage: String? = null
        private set
    @SerializedName("LastMessageTime")
    var lastMessageTime: String? = null
        private set
    @SerializedName("LastMessageType")
    var lastMessageType: String? = null
        private set
    @SerializedName("MemberCount")
    var memberCount: Int? = null
        private set
    /**
     * This key starts lowercase, unlike the rest, and Gson matches keys by exact case.
     */
    @SerializedName("nickName")
    var nickName: String? = null
        private set
    @SerializedName("OnlineMemberCount")
    var onlineMemberCount: Int? = null
        private set
    @SerializedName("RoomId")
    var roomId: Int? = null
        private set
    @SerializedName("RoomStatus")
    var roomStatus: Byte? = null
        private set
    @SerializedName("RoomType")
    var roomType: Byte? = null
        private set
    @SerializedName("Title")
    var title: String? = null
        private set
    @SerializedName("UnReadCount")
    var unReadCount: Int? = null
        private set
}
