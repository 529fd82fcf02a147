/*
 * Holds the room update reply: unread messages, like notifications and counts, all publicly
 * writable.
 */
package com.privovio.kotlinbackendlib.Response

import com.privovio.kotlinbackendlib.Variable.LikeNotification
import com.privovio.kotlinbackendlib.Variable.MessageInfo
import com.google.gson.annotations.SerializedName

//聊天室資訊大全
class RoomInfo {
    @SerializedName("LikeNotification")
    var likeNotification: ArrayList<LikeNotification>? = null
    /**
     * Int fields default to 0, so a missing key and a sent 0 look the same.
     */
    @SerializedName("NotificationType")
    var notificationType: Int = 0
    @SerializedName("OnlineMemberCount")
    var onlineMemberCount: Int = 0
    @SerializedName("StatusCode")
    var statusCode: Int = 0
    @SerializedName("UnReadMessages")
    var unReadMessages: ArrayList<MessageInfo>? = null
}
