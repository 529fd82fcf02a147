package com.privovio.community.source.remote.service.talk.api.getroomoldmessages

import com.google.gson.annotations.SerializedName
import com.privovio.community.source.remote.service.talk.api.Message

/** The messages before a given one. */
data class GetRoomOldMessages(
    @SerializedName("Messages")
    val messages: List<Message?>?
)
