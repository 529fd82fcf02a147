package com.privovio.community.source.remote.service.talk.api

import com.google.gson.annotations.SerializedName

/**
 * A chat message: text, an image or a sticker.
 */
data class Message(
    @SerializedName("Id")
    val id: Long?,
    @SerializedName("SenderName")
    val senderName: String?,
    @SerializedName("Text")
    val text: String?,
    @SerializedName("ImageUrl")
    val imageUrl: String?,
    @SerializedName("StickerUrl")
    val stickerUrl: String?,
    @SerializedName("CreateTime")
    val createTime: Long?
)
