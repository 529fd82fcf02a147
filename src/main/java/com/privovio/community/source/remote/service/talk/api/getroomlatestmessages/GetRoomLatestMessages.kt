/*
 * Gson model of the latest-messages answer, one RoomInfo per room asked; every field may be null.
 */
package com.privovio.community.source.remote.service.talk.api.getroomlatestmessages

import com.google.gson.annotations.SerializedName
import com.privovio.community.source.remote.service.talk.api.Message

/** Per room asked: its status code, who is online and the messages not read yet. */
data class GetRoomLatestMessages(
    @SerializedName("RoomInfos")
    val roomInfos: List<RoomInfo?>?
) {
    /**
     * statusCode is the room's own code, separate from the body's ResponseCode; the unread
     * messages are typed non-null.
     */
    data class RoomInfo(
        @SerializedName("StatusCode")
        val statusCode: Int?,
        @SerializedName("OnlineMemberCount")
        val onlineMemberCount: Int?,
        @SerializedName("UnReadMessages")
        val unReadMessages: List<Message>?
    )
}
