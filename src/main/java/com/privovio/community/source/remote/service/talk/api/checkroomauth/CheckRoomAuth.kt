package com.privovio.community.source.remote.service.talk.api.checkroomauth

import com.google.gson.annotations.SerializedName

/** Whether the member has joined the room, and may read it. */
data class CheckRoomAuth(
    @SerializedName("IsJoin")
    val isJoin: Boolean?,
    @SerializedName("HasAuth")
    val hasAuth: Boolean?
)
