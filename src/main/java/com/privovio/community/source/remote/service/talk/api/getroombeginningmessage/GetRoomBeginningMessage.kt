package com.privovio.community.source.remote.service.talk.api.getroombeginningmessage

import com.google.gson.annotations.SerializedName
import com.privovio.community.source.remote.service.talk.api.Message

/** A room's pinned (additional) messages and its last ones. */
data class GetRoomBeginningMessage(
    @SerializedName("AdditionalMessages")
    val additionalMessages: List<Message?>?,
    @SerializedName("LastMessages")
    val lastMessages: List<Message?>?
)
