/*
 * Display form of a video, built either from a listed live stream or from a video the member
 * bought; a source without id gives null.
 */
package com.privovio.community.variable.video

import com.privovio.backend2.media.service.api.getlivevideolistbyappid.LiveStreamInfo
import com.privovio.backend2.media.service.api.getpaidmedialistofmember.PaidMediaInfo

/**
 * A video in the list; [hasAuth] tells whether this member may play it.
 */
data class VideoPost(
    val id: Long,
    val title: String,
    val previewImageUrl: String?,
    val startTime: Long,
    val viewCount: Int,
    val isFree: Boolean,
    val hasAuth: Boolean
) {
    class Builder {
        /** Null for a video without id. */
        fun build(info: LiveStreamInfo): VideoPost? {
            val id = info.id ?: return null
            return VideoPost(
                id = id,
                title = info.title.orEmpty(),
                previewImageUrl = info.previewImageUrl,
                startTime = info.startTime ?: 0L,
                viewCount = info.viewCount ?: 0,
                isFree = (info.price ?: 0) == 0,
                hasAuth = info.hasAuth ?: false
            )
        }

        /** A bought video: the member may play it. */
        fun build(info: PaidMediaInfo): VideoPost? {
            // The bought list carries no view count or price, so the card shows 0 views, is never
            // free and is always playable.
            val id = info.id ?: return null
            return VideoPost(
                id = id,
                title = info.title.orEmpty(),
                previewImageUrl = info.previewImageUrl,
                startTime = info.startTime ?: 0L,
                viewCount = 0,
                isFree = false,
                hasAuth = true
            )
        }
    }
}
