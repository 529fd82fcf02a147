/*
 * Display form of a chat message, built from the server's nullable Message.
 */
package com.privovio.community.variable.livestream

import com.privovio.community.source.remote.service.talk.api.Message

/**
 * A chat message as shown: text, or an image or sticker url.
 */
data class ShowMessage(
    val id: Long,
    val senderName: String,
    val text: String?,
    val imageUrl: String?,
    val stickerUrl: String?,
    val createTime: Long
) {
    class Builder {
        /** Null for a message without id. */
        fun build(message: Message?): ShowMessage? {
            // A null message or one without id gives null, so lists can be mapped with mapNotNull.
            // A missing name becomes empty and a missing time 0, while the text and urls stay
            // null.
            val id = message?.id ?: return null
            return ShowMessage(
                id = id,
                senderName = message.senderName.orEmpty(),
                text = message.text,
                imageUrl = message.imageUrl,
                stickerUrl = message.stickerUrl,
                createTime = message.createTime ?: 0L
            )
        }
    }
}
